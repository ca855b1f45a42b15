package TelveTra;

import java.text.MessageFormat;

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
		if (args == null || args.length == 0)
			return message;
		return new MessageFormat(message.replace("'", "''")).format(args);
	}
}
