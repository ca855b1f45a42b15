package TelveTra;

/**
 * A formatter of one value: the first of the reference's values is given to evaluate, with the
 * parameters (an empty array when there are none).
 */
abstract class ScalarFunctionBase implements ScalarFunction
{
	public abstract String evaluate(String value, String[] params) throws ProcessingException;

	@Override
	public String format(String[] values, String[] params) throws ProcessingException
	{
		// Only the first value is used; a null or empty array gives evaluate a null value.
		String value = values == null || values.length == 0 ? null : values[0];
		// Null parameters become an empty array, so evaluate never sees null params.
		return evaluate(value, params == null ? new String[0] : params);
	}
}
