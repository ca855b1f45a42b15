package TelveTra;

/**
 * The errors of the SQL functions: messages are translated and filled with their arguments
 * ({0}, {1}...) as ErrorMessages2 does, and raised as ProcessingException.
 */
public final class FunctionError
{
	private FunctionError()
	{
	}

	public static String format(String pattern, Object... args)
	{
		return FunctionMessages.format(pattern, args);
	}

	public static String localize(String pattern, Object... args)
	{
		return format(pattern, args);
	}

	public static String message(String pattern)
	{
		return format(pattern);
	}

	public static ProcessingException create(String code, String pattern, Object... args)
	{
		// Returns the exception without throwing it. The caller throws.
		return ErrorMessages2.create(code, pattern, args);
	}
}
