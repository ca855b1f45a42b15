package TelveTra;

/**
 * Reads attribute references ("rss:title", "pagetoken#2", "*").
 */
class ColumnRefParser
{
	/** The parts of a reference, or null when it is empty or its name holds brackets or spaces. */
	public static ColumnRef parseColumnRef(String ref)
	{
		if (ref == null)
			return null;
		String s = ref.trim();
		if (s.length() == 0)
			return null;
		ColumnRef r = new ColumnRef();
		// Only the first "#" splits. "a#2x" gives index 2 and suffix "x"; "a#" gives index -1.
		int hash = s.indexOf('#');
		if (hash >= 0)
		{
			r.isIndexed = true;
			String after = s.substring(hash + 1);
			s = s.substring(0, hash);
			int digits = 0;
			while (digits < after.length() && Character.isDigit(after.charAt(digits)))
				digits++;
			r.index = digits == 0 ? -1 : Integer.parseInt(after.substring(0, digits));
			r.suffix = digits == after.length() ? null : after.substring(digits);
			// Positions start at 1, so "a#0" is rejected.
			if (r.index == 0)
				return null;
		}
		// Only the first colon splits: "a:b:c" has prefix "a" and name "b:c".
		int colon = s.indexOf(':');
		r.prefix = colon < 0 ? null : s.substring(0, colon);
		r.name = colon < 0 ? s : s.substring(colon + 1);
		r.namespace = r.prefix;
		// "rss:" and ":title" are rejected.
		if (r.name.length() == 0 || (r.prefix != null && r.prefix.length() == 0))
			return null;
		// Checks only the part before "#"; the suffix is not checked.
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isWhitespace(c) || c == '[' || c == ']' || c == '|')
				return null;
		}
		r.isExpression = r.name.equals("*");
		return r;
	}

	/** A script path with '/' separators and no "." steps. */
	public static String normalize(String path)
	{
		return StringUtils.normalize(path);
	}

	/** The file path of a script source, which may be given as a file: URL. */
	public static String toPath(String source)
	{
		// The scheme is matched ignoring case, so "FILE:" counts too.
		if (source != null && source.regionMatches(true, 0, "file:", 0, 5))
			return new java.io.File(java.net.URI.create(source)).getPath();
		return source;
	}

	/** A path under a base folder ("WEB-INF/x.xml" under the base); an absolute path stays. */
	public static String combine(String base, String path)
	{
		return resolvePath(base, path);
	}

	/** A path relative to root, with "." and ".." steps resolved; an absolute path stays. */
	public static String resolvePath(String root, String path)
	{
		java.io.File file = new java.io.File(path);
		// With no root, a relative path stays relative.
		if (!file.isAbsolute() && root != null)
			file = new java.io.File(root, path);
		return file.toPath().normalize().toString();
	}
}
