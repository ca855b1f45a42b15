package TelveTra;

/**
 * A request that failed in a way that may pass when it is sent again (a throttled or busy
 * server). The wait it carries tells the retrier how long to wait first: a positive number of
 * milliseconds replaces the current wait, a negative one doubles it, zero keeps it.
 */
public class RetryableException extends ProcessingException
{
	/**
	 * Stored as given; the sign rule is applied by the retrier.
	 */
	private final int retryWaitTime;

	public RetryableException(String code, String message, int retryWaitTime)
	{
		super(code, message);
		this.retryWaitTime = retryWaitTime;
	}

	public int getRetryWaitTime()
	{
		return retryWaitTime;
	}
}
