package TelveTra;

/**
 * A value kept in a state or metadata store that holds something to let go of when the query
 * that stored it ends.
 */
interface ClosableResource extends AutoCloseable
{
	/**
	 * CloseResultSetOperation calls this when it empties the store holding the value.
	 */
	@Override
	void close() throws Exception;
}
