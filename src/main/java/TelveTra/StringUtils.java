package TelveTra;

import java.util.Vector;

/**
 * Text and path helpers of the script engine.
 */
public final class StringUtils
{
	private StringUtils()
	{
	}

	public static boolean isEmpty(String text)
	{
		return StringUtils2.isEmpty(text);
	}

	/**
	 * The operation a short op name stands for: {@code coreName} is the built-in operation
	 * {@code COREOPS.Name}. Null for a name that is no alias.
	 */
	public static String resolveAlias(String typeName)
	{
		// The prefix is matched ignoring case and must be followed by a capital: "coreRead" and
		// "CoreRead" give "COREOPS.Read". "core" and "coreread" give null.
		if (typeName != null && typeName.length() > 4 && typeName.regionMatches(true, 0, "core", 0, 4)
			&& Character.isUpperCase(typeName.charAt(4)))
		{
			return "COREOPS." + typeName.substring(4);
		}
		return null;
	}

	public static String resolvePath(RequestContext context, String baseDir, String path)
	{
		return TemplatePaths.resolvePath(context, baseDir, path);
	}

	public static String resolveTemplateName(String name, ParameterMap item)
	{
		return TemplatePaths.resolveTemplateName(name, item);
	}

	public static String expandVariables(RequestContext context, String value)
	{
		return TemplatePaths.expandVariables(context, value);
	}

	public static Template findCompiled(RequestContext context, String name, String baseDir) throws ProcessingException
	{
		return TemplatePaths.findCompiled(context, name, baseDir);
	}

	public static Template findTemplate(RequestContext context, String path, String baseDir, String name) throws ProcessingException
	{
		return TemplatePaths.findTemplate(context, path, baseDir, name);
	}

	/** Whether a request's comma-separated options hold an option, case and blanks ignored. */
	public static boolean hasOption(String option, ScriptRequest request)
	{
		// A null request or null options split to nothing, so the result is false. Empty items are
		// dropped.
		for (String item : StringUtils2.split(request == null ? null : request.options, true, ",", true))
		{
			if (item.equalsIgnoreCase(option))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * An item attribute name as a column: the whole qualified name, as "rss:title", with its
	 * prefix as the namespace; null for no name.
	 */
	public static ColumnRef parseColumnRef(String name)
	{
		ColumnRef ref = ColumnRefParser.parseColumnRef(name);
		if (ref != null && ref.namespace != null)
		{
			// The name becomes the qualified form: namespace "rss" and name "title" give
			// "rss:title".
			ref.name = ref.namespace + ":" + ref.name;
		}
		return ref;
	}

	/** A script path with '/' separators and no "." or doubled separators. */
	public static String normalize(String path)
	{
		if (path == null)
		{
			return null;
		}
		// "a\\.\\b//c" gives "a/b/c". Only one leading "./" is removed.
		String normal = path.replace('\\', '/').replaceAll("/+", "/").replace("/./", "/");
		return normal.startsWith("./") ? normal.substring(2) : normal;
	}

	/** The folder part of a path, without the trailing separator; "" for a bare name. */
	public static String parentPath(String path)
	{
		String normal = normalize(path);
		int slash = normal.lastIndexOf('/');
		// "dir/sub/f" gives "dir/sub"; "f" gives "".
		return slash < 0 ? "" : normal.substring(0, slash);
	}

	/** The comma-separated items of a list, trimmed; a null separator means ','. */
	public static Vector splitList(String text, String separator)
	{
		Vector<String> items = new Vector<String>();
		// Items are trimmed and empty ones dropped; the separator is taken literally.
		for (String item : StringUtils2.split(text, true, separator == null ? "," : separator, true))
		{
			items.add(item);
		}
		return items;
	}

	/** Text with the five predefined XML entities (&lt; &gt; &quot; &apos; &amp;) turned back into their characters. */
	public static String unescapeXml(String text)
	{
		// "&amp;" is replaced last so "&amp;lt;" becomes "&lt;", not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** Text escaped for HTML: &amp;, &lt;, &gt; and quotes. */
	public static String escapeHtml(String text)
	{
		if (text == null)
		{
			// Null gives "" rather than null, so the result can be written straight out.
			return "";
		}
		StringBuilder result = new StringBuilder(text.length());
		for (char c : text.toCharArray())
		{
			switch (c)
			{
				case '&': result.append("&amp;"); break;
				case '<': result.append("&lt;"); break;
				case '>': result.append("&gt;"); break;
				case '"': result.append("&quot;"); break;
				// The apostrophe uses the numeric form &#39;.
				case '\'': result.append("&#39;"); break;
				default: result.append(c);
			}
		}
		return result.toString();
	}
}
