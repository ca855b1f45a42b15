package TelveTra;

/**
 * Something that runs on behalf of a connection and can name it.
 */
public interface ConnectionContext
{
	/**
	 * ConnectionHolder.getDialect answers this with the holder itself, typed as Object.
	 */
	Object getConnection();
}
