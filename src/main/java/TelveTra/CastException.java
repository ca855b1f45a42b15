package TelveTra;

/**
 * An error with a code, raised where a value or a connection could not be turned into what the
 * caller asked for.
 */
public class CastException extends ProcessingException
{
	public CastException(String code, String message)
	{
		super(code, message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public CastException(String code, String message, Throwable cause)
	{
		super(code, message, cause);
	}
}
