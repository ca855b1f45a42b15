package TelveTra;

/**
 * An error raised while the engine processes a request; carries the code of the place it came
 * from beside its message.
 */
public class ProcessingException extends Exception
{
	private final String code;

	public ProcessingException(String code, String message)
	{
		this(code, message, null);
	}

	public ProcessingException(String code, String message, Throwable cause)
	{
		super(message, cause);
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}
}
