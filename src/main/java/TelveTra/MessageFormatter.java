package TelveTra;

/**
 * Fills the numbered places of a message ({0}, {1}, ...) with the text of its arguments.
 */
public final class MessageFormatter
{
	private MessageFormatter()
	{
	}

	/** A place with no argument, or one that is not a number, is kept as it is. */
	public static String format(String pattern, Object... args)
	{
		if (pattern == null)
		{
			return null;
		}
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < pattern.length())
		{
			char c = pattern.charAt(i);
			// A '{' with no later '}' is copied as text.
			int close = c == '{' ? pattern.indexOf('}', i) : -1;
			// An empty "{}" fails this test and is kept as written.
			if (close > i + 1)
			{
				String number = pattern.substring(i + 1, close);
				int index = StringUtils2.toInt(number, -1);
				// "{ 1}" is kept because of the spaces. With args ("a", "b"), "{1}" gives "b" and
				// "{2}" is kept.
				if (number.trim().equals(number) && index >= 0 && args != null && index < args.length)
				{
					// A null argument is written as "null".
					out.append(String.valueOf(args[index]));
					i = close + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}
}
