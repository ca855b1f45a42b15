package TelveTra;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the JSON text of a UserDefinedViews file: an object whose members are the views, each
 * an object whose "query" member is the view's SELECT (or the SELECT text itself), as
 * {"ActiveUsers": {"query": "SELECT * FROM users WHERE active = true"}}.
 */
final class ViewDefinitions
{
	private final String text;

	private int at;

	private ViewDefinitions(String text)
	{
		this.text = text;
	}

	/** The views' queries by view name, in the order the text gives them. */
	static Map<String, String> parse(String json) throws ProcessingException
	{
		ViewDefinitions reader = new ViewDefinitions(json);
		Object root = reader.value();
		reader.space();
		// The whole text must be one object. An array or bare value at the top, or anything but
		// white space after the object, is an error.
		if (!(root instanceof Map) || reader.at < json.length())
		{
			throw reader.error("a JSON object of views");
		}
		Map<String, String> views = new LinkedHashMap<String, String>();
		for (Map.Entry<?, ?> view : ((Map<?, ?>) root).entrySet())
		{
			// A view given as an object takes its "query" member; a view given as anything else
			// must itself be the query text.
			Object query = view.getValue() instanceof Map ? ((Map<?, ?>) view.getValue()).get("query") : view.getValue();
			if (!(query instanceof String))
			{
				throw new ProcessingException("UserDefinedViews", "The view '" + view.getKey() + "' has no query.");
			}
			// Keys are always strings, since objects are built only with names read by string().
			views.put((String) view.getKey(), (String) query);
		}
		return views;
	}

	private ProcessingException error(String expected)
	{
		// The position is counted from 1 for the message.
		return new ProcessingException("UserDefinedViews", "Invalid JSON at character " + (at + 1) + ": expected " + expected + ".");
	}

	private void space()
	{
		while (at < text.length() && Character.isWhitespace(text.charAt(at)))
		{
			at++;
		}
	}

	/**
	 * Skips white space first, so callers need not.
	 */
	private boolean take(char c)
	{
		space();
		if (at < text.length() && text.charAt(at) == c)
		{
			at++;
			return true;
		}
		return false;
	}

	/** An object as a map, an array as a list of its values' count, a string, or another value's text. */
	private Object value() throws ProcessingException
	{
		space();
		if (take('{'))
		{
			Map<String, Object> members = new LinkedHashMap<String, Object>();
			if (take('}'))
			{
				return members;
			}
			do
			{
				space();
				String name = string();
				if (!take(':'))
				{
					throw error("':'");
				}
				// A repeated member name keeps its last value, in the place of the first one.
				members.put(name, value());
			}
			while (take(','));
			if (!take('}'))
			{
				throw error("'}'");
			}
			return members;
		}
		if (take('['))
		{
			java.util.List<Object> items = new java.util.ArrayList<Object>();
			if (take(']'))
			{
				return items;
			}
			do
			{
				items.add(value());
			}
			while (take(','));
			if (!take(']'))
			{
				throw error("']'");
			}
			return items;
		}
		// Checked without take, so string() still finds the opening quote.
		if (at < text.length() && text.charAt(at) == '"')
		{
			return string();
		}
		// Numbers, true, false and null are kept as their raw text, up to the next delimiter or
		// white space.
		int start = at;
		while (at < text.length() && "{}[],: \t\r\n\"".indexOf(text.charAt(at)) < 0)
		{
			at++;
		}
		if (start == at)
		{
			throw error("a value");
		}
		return text.substring(start, at);
	}

	private String string() throws ProcessingException
	{
		if (at >= text.length() || text.charAt(at) != '"')
		{
			throw error("a string");
		}
		StringBuilder out = new StringBuilder();
		at++;
		// An unclosed string runs to the end of the text and fails below.
		while (at < text.length() && text.charAt(at) != '"')
		{
			char c = text.charAt(at++);
			// A backslash as the last character is appended as it is; the missing closing quote
			// then fails.
			if (c == '\\' && at < text.length())
			{
				char e = text.charAt(at++);
				switch (e)
				{
					case 'n': out.append('\n'); break;
					case 't': out.append('\t'); break;
					case 'r': out.append('\r'); break;
					case 'b': out.append('\b'); break;
					case 'f': out.append('\f'); break;
					case 'u':
						if (at + 4 > text.length())
						{
							throw error("four hex digits");
						}
						// Exactly four hex digits make one UTF-16 code unit, e.g. 0041 gives 'A'.
						out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
						at += 4;
						break;
					// Any other escaped character (quote, backslash, slash) stands for itself.
					default: out.append(e);
				}
			}
			else
			{
				out.append(c);
			}
		}
		if (at >= text.length())
		{
			throw error("'\"'");
		}
		at++;
		return out.toString();
	}
}
