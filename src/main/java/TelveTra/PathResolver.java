package TelveTra;

import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * Resolves what the engine's operations name: connection strings into properties, and random
 * bytes for keys.
 */
public final class PathResolver
{
	private static final SecureRandom RANDOM = new SecureRandom();

	private PathResolver()
	{
	}

	/**
	 * Parses {@code Name=Value;Name=Value} text. A value may be quoted with ' or " to hold ';'
	 * (a doubled quote stands for one); names and unquoted values are trimmed; an item without
	 * '=' is left out.
	 */
	public static Hashtable parseProperties(String text)
	{
		Hashtable<String, String> result = new Hashtable<String, String>();
		int i = 0;
		int n = text == null ? 0 : text.length();
		while (i < n)
		{
			int equals = text.indexOf('=', i);
			int semicolon = text.indexOf(';', i);
			if (equals < 0 || (semicolon >= 0 && semicolon < equals))
			{
				i = semicolon < 0 ? n : semicolon + 1;
				continue;
			}
			String name = text.substring(i, equals).trim();
			i = equals + 1;
			while (i < n && text.charAt(i) == ' ')
			{
				i++;
			}
			StringBuilder value = new StringBuilder();
			if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\''))
			{
				char quote = text.charAt(i++);
				while (i < n)
				{
					char c = text.charAt(i++);
					if (c == quote)
					{
						if (i < n && text.charAt(i) == quote)
						{
							value.append(quote);
							i++;
							continue;
						}
						break;
					}
					value.append(c);
				}
				int end = text.indexOf(';', i);
				i = end < 0 ? n : end + 1;
			}
			else
			{
				int end = text.indexOf(';', i);
				value.append(text, i, end < 0 ? n : end);
				i = end < 0 ? n : end + 1;
				value = new StringBuilder(value.toString().trim());
			}
			if (name.length() > 0)
			{
				result.put(name, value.toString());
			}
		}
		return result;
	}

	public static Hashtable parse(String text)
	{
		return parseProperties(text);
	}

	public static byte[] generateBytes(int count)
	{
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
