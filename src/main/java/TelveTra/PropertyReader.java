package TelveTra;

import java.util.List;

/**
 * Reads the connection property definitions one at a time. The fields of each: 0 name, 1 display
 * name, 2 type, 3 default, 4 allowed values, 5 short description, 6 required, 7 category,
 * 8 visible, 9 sensitivity, 10 ordinal, 11 category ordinal, 12 hierarchy, 13 session
 * property, 14 further text, 15 alias, 16 hidden, 17 unused, 18 user credential.
 */
class PropertyReader
{
	static final int FIELDS = 19;

	private final List<String[]> headers;

	private int position = -1;

	PropertyReader(List<String[]> headers)
	{
		this.headers = headers;
	}

	/** Moves to the next property; false after the last. */
	public boolean next()
	{
		if (position < headers.size())
		{
			position++;
		}
		return position < headers.size();
	}

	/** A field of the current property. */
	public String get(int field)
	{
		return headers.get(position)[field];
	}

	public boolean isVisible()
	{
		return StringUtils2.toBoolean(get(8), true);
	}
}
