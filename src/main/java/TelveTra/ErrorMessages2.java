package TelveTra;

/**
 * Builds the engine's error messages from patterns with {0}-style arguments, and the errors
 * that carry them with the code of the part that raised them.
 */
public final class ErrorMessages2
{
	/** The translations of the messages of the JDBC layer (as ConnectionPropertyChecker's). */
	public static final MessageTranslator resources = ErrorMessages.instance;

	private ErrorMessages2()
	{
	}

	/** The pattern with each {n} replaced by the n-th argument. */
	public static String format(String pattern, Object... args)
	{
		// Null args gives no values; each argument becomes text by String.valueOf, so null reads
		// as "null".
		String[] texts = new String[args == null ? 0 : args.length];
		for (int i = 0; i < texts.length; i++)
		{
			texts[i] = String.valueOf(args[i]);
		}
		return StringUtils2.format(pattern, texts);
	}

	/** An error of the given code with a message that needs no arguments. */
	public static ProcessingException format(String code, String message)
	{
		// With two String arguments this overload is chosen over the varargs one, so it returns an
		// error, not text.
		return create(code, message);
	}

	public static ProcessingException create(String code, String pattern, Object... args)
	{
		return new ProcessingException(code, format(pattern, args));
	}

	public static ProcessingException create(String code, String pattern, ProcessingException cause, Object... args)
	{
		// The cause is kept on the new error.
		return new ProcessingException(code, format(pattern, args), cause);
	}

	public static ProcessingException create(String code, String message)
	{
		// The message still goes through the pattern formatter, with no arguments.
		return create(code, message, new Object[0]);
	}

	public static ProcessingException error(String code, String pattern, Object... args)
	{
		return create(code, pattern, args);
	}

	public static ProcessingException createException(String code, String pattern, Object... args)
	{
		return create(code, pattern, args);
	}

	public static ProcessingException newException(String code, String pattern, Object... args)
	{
		return create(code, pattern, args);
	}

	public static ProcessingException formatError(String code, String message)
	{
		return create(code, message);
	}
}
