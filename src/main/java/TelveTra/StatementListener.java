package TelveTra;

/**
 * Is told of each statement a provider translates for its database, before it is written.
 */
public interface StatementListener
{
	/**
	 * Any exception thrown here goes to the caller that translates the statement.
	 */
	void onStatement(Statement2 statement) throws Exception;
}
