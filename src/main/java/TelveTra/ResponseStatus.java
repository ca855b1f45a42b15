package TelveTra;

/**
 * The status of the answer to a user's request: a code (200 until set) with its message, and
 * whether it was sent.
 */
class ResponseStatus
{
	/**
	 * Defaults to 200 OK, so an answer whose status is never set reports success.
	 */
	private int status = 200;
	private String message = "OK";
	private boolean sent;

	/**
	 * Code and message are set together; neither is checked against the other.
	 */
	public void setStatus(int status, String message)
	{
		this.status = status;
		this.message = message;
	}

	public int getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}

	/** Sends the status; after this it can no longer change the answer. */
	public void send()
	{
		sent = true;
	}

	public boolean isSent()
	{
		return sent;
	}
}
