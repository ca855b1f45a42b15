package TelveTra;

/**
 * One configuration setting as a component receives it: {@code Name} asks for a value,
 * {@code Name=Value} sets one. A name may carry an index, as in {@code Files[2].Salt=00ff}, which
 * matches {@code Files.Salt} with index 2.
 */
public class OptionKey
{
	private final String name;

	private final String value;

	private final boolean query;

	private int index;

	public OptionKey(String setting)
	{
		// Null reads as an empty query: name empty, no value.
		String text = setting == null ? "" : setting;
		// Only the first '=' splits, so 'Key=a=b' gives the value 'a=b'. The name is trimmed, the
		// value is not.
		int equals = text.indexOf('=');
		query = equals < 0;
		String key = (query ? text : text.substring(0, equals)).trim();
		value = query ? "" : text.substring(equals + 1);
		// Only the first [n] is taken out: 'Files[2].Salt' becomes name 'Files.Salt' with index 2.
		// Without brackets the index stays 0; 'Files[x]' throws NumberFormatException.
		int open = key.indexOf('[');
		int close = open < 0 ? -1 : key.indexOf(']', open);
		if (close > open)
		{
			index = Integer.parseInt(key.substring(open + 1, close).trim());
			key = key.substring(0, open) + key.substring(close + 1);
		}
		name = key;
	}

	public String getName()
	{
		return name;
	}

	/** Whether the setting asks for the value rather than setting it. */
	public boolean isQuery()
	{
		return query;
	}

	public boolean isGet()
	{
		return query;
	}

	public boolean isRead()
	{
		return query;
	}

	/**
	 * Names compare ignoring case; the index takes no part.
	 */
	public boolean matches(String other)
	{
		return name.equalsIgnoreCase(other);
	}

	public boolean is(String other)
	{
		return matches(other);
	}

	public boolean isNamed(String other)
	{
		return matches(other);
	}

	public int getIndex()
	{
		return index;
	}

	public String getValue()
	{
		return value;
	}

	public String getText()
	{
		return value;
	}

	public String getString()
	{
		return value;
	}

	public String getStringValue()
	{
		return value;
	}

	public String stringValue()
	{
		return value;
	}

	public Object objectValue()
	{
		return value;
	}

	/**
	 * Only true, yes, on (any case) and 1 count as true; anything else, empty included, is false.
	 */
	public boolean getBoolean()
	{
		String text = value.trim();
		return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equals("1") || text.equalsIgnoreCase("on");
	}

	public boolean booleanValue()
	{
		return getBoolean();
	}

	public boolean getBooleanValue()
	{
		return getBoolean();
	}

	/**
	 * A query's value is empty, so this throws NumberFormatException for it.
	 */
	public int getInt()
	{
		return Integer.parseInt(value.trim());
	}

	public int intValue()
	{
		return getInt();
	}

	public int getIntValue()
	{
		return getInt();
	}

	public long getLong()
	{
		return Long.parseLong(value.trim());
	}
}
