package TelveTra;

/**
 * A script refused to an unauthenticated user; carries the error that explains why.
 */
class AuthenticationException extends ProcessingException
{
	/**
	 * Keeps the cause's code and message, with the cause itself attached.
	 */
	public AuthenticationException(ProcessingException cause)
	{
		super(cause.getCode(), cause.getMessage(), cause);
	}
}
