package TelveTra;

/**
 * The error the script engine's XML parser raises on text that is not well formed, and the
 * helpers that turn any error into the text a script reports.
 */
public class ExceptionUtil extends Exception
{
	public ExceptionUtil(String message)
	{
		super(message);
	}

	public static String getMessage(Throwable error)
	{
		return StringUtils2.errorMessage(error);
	}

	public static String message(Throwable error)
	{
		return StringUtils2.errorMessage(error);
	}

	public static String describe(Throwable error)
	{
		return StringUtils2.describe(error);
	}
}
