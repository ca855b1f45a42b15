package TelveTra;

/**
 * A value kept for a whole session (as a database attribute), closed when the session ends.
 */
interface SessionResource extends AutoCloseable
{
	/**
	 * Called when the session ends, and it may throw any Exception.
	 */
	@Override
	void close() throws Exception;
}
