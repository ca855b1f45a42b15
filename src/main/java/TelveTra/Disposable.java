package TelveTra;

/**
 * A value kept between the pages of a query that frees what it holds when the result set closes.
 */
interface Disposable
{
	/**
	 * Called when the result set closes; it may fail with any exception.
	 */
	void dispose() throws Exception;
}
