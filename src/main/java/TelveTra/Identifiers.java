package TelveTra;

/**
 * Table names as the parse tree holds them.
 */
final class Identifiers
{
	private Identifiers()
	{
	}

	/**
	 * The name as a plain identifier: without the brackets, double quotes or back quotes that
	 * enclose it, and with their doubled closing character inside read once.
	 */
	public static String escape(String name)
	{
		// name must not be null; surrounding spaces are dropped before quotes are checked.
		String text = name.trim();
		if (text.length() >= 2)
		{
			char first = text.charAt(0);
			char close = first == '[' ? ']' : first == '"' || first == '`' ? first : 0;
			// Quotes are stripped only when both ends match. For example, "[a]]b]" gives "a]b",
			// while "[a" and a single character come back as they are.
			if (close != 0 && text.charAt(text.length() - 1) == close)
			{
				return text.substring(1, text.length() - 1).replace("" + close + close, "" + close);
			}
		}
		return text;
	}
}
