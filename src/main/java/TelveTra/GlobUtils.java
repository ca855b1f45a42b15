/*
 * Matches text against a glob recursively: literals and ? consume one character each, and a star
 * retries the remaining pattern from every later position.
 */
package TelveTra;

/**
 * Glob patterns: * stands for any text, ? for one character; the rest compares exactly.
 */
class GlobUtils
{
	public static boolean matches(String text, String pattern)
	{
		if (text == null || pattern == null)
			return false;
		return matchFrom(text, 0, pattern, 0);
	}

	private static boolean matchFrom(String text, int t, String pattern, int p)
	{
		while (p < pattern.length())
		{
			char c = pattern.charAt(p);
			if (c == '*')
			{
				// k reaches text.length() so that a trailing star can match empty text.
				for (int k = t; k <= text.length(); k++)
					if (matchFrom(text, k, pattern, p + 1))
						return true;
				return false;
			}
			if (t >= text.length() || (c != '?' && c != text.charAt(t)))
				return false;
			t++;
			p++;
		}
		return t == text.length();
	}
}
