package TelveTra;

/**
 * Finds text in text as CHARINDEX does: the 1-based position of the first match, 0 where there is
 * none; an optional start position (1-based) begins the search there.
 */
final class TextIndexer
{
	/** terms: the text to find, then optionally the start position as text. The result is the position as text. */
	public String indexOf(String text, String[] terms)
	{
		int start = 0;
		if (terms.length > 1 && terms[1] != null)
		{
			try
			{
				// A start of 1 or less searches from the beginning.
				start = Math.max(0, Integer.parseInt(terms[1].trim()) - 1);
			}
			catch (NumberFormatException e)
			{
				// A start that is not a number is returned as the result itself.
				return terms[1];
			}
		}
		// indexOf's -1 becomes 0, and a start past the end finds nothing. Example: "abcabc", "c",
		// start 4 gives 6.
		return String.valueOf(text.indexOf(terms[0], start) + 1);
	}
}
