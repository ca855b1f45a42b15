package TelveTra;

/**
 * The functions a source runs, looked up by name: a kind of function and a context the source
 * reads; null, or an ErrorResult, where it runs no function of that name.
 */
public interface FunctionLookup
{
	/**
	 * Callers must treat both null and an ErrorResult as no such function.
	 */
	ResultData lookup(String name, int kind, Object context) throws Exception;
}
