package TelveTra;

/**
 * An error of the bundled library, with a numeric code (0 where none was given).
 */
public class ArchiveException extends RuntimeException
{
	private final int code;

	public ArchiveException(String message)
	{
		this(0, message);
	}

	public ArchiveException(Throwable cause)
	{
		// Keeps the code of an ArchiveException cause; any other cause gives 0.
		this(cause, cause instanceof ArchiveException ? ((ArchiveException) cause).getCode() : 0, messageOf(cause));
	}

	public ArchiveException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public ArchiveException(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/** The message of an error, or its class name where it has none. */
	public static String messageOf(Throwable error)
	{
		if (error == null)
		{
			// A null error gives an empty message.
			return "";
		}
		String message = error.getMessage();
		// An error without a message is named by its class.
		return message == null || message.isEmpty() ? error.getClass().getName() : message;
	}

	/** The message of an error followed by the messages of its causes. */
	public static String describe(Throwable error)
	{
		StringBuilder text = new StringBuilder(messageOf(error));
		// Stops at a cause that is its own cause, so that link is not followed forever.
		for (Throwable cause = error == null ? null : error.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause())
		{
			// Example: "read failed Caused by: java.io.EOFException".
			text.append(" Caused by: ").append(messageOf(cause));
		}
		return text.toString();
	}
}
