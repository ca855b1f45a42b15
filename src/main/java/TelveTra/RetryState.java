package TelveTra;

/**
 * The retries of the transfer in progress: how many sends were repeated and the wait before the
 * next one. A client starts each transfer from a reset state.
 */
class RetryState
{
	private int attempts;

	private int waitMillis;

	/**
	 * No repeated sends and no wait before the next one.
	 */
	public void reset()
	{
		attempts = 0;
		waitMillis = 0;
	}
}
