package TelveTra;

/**
 * Fills the {0}, {1}... places of an error message with its arguments.
 */
public final class ErrorFormatter
{
	private ErrorFormatter()
	{
	}

	public static String format(String message, Object[] args)
	{
		// Null args gives no values; String.valueOf turns a null argument into "null".
		String[] values = new String[args == null ? 0 : args.length];
		for (int i = 0; i < values.length; i++)
			values[i] = String.valueOf(args[i]);
		return StringUtils2.format(message, values);
	}
}
