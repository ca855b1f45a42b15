package TelveTra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Null-tolerant access to Hashtables, and a reader over a stream in a named encoding.
 */
public final class HashtableUtil
{
	private HashtableUtil()
	{
	}

	/** Stores a value under a key; a null value removes the key. */
	public static void put(Hashtable table, String key, Object value)
	{
		// Hashtable refuses null values, so a null value removes the key instead.
		if (value == null)
		{
			table.remove(key);
		}
		else
		{
			table.put(key, value);
		}
	}

	public static Object get(Hashtable table, String key)
	{
		// Hashtable.get throws on a null key, so a null key gives null here.
		return key == null ? null : table.get(key);
	}

	public static int size(Hashtable table)
	{
		return table.size();
	}

	/** The keys one at a time: isReady tells whether another is left, getValue takes it. */
	public static ValueSource keys(Hashtable table)
	{
		// This enumerates a copy, so changes to the table later leave the keys unchanged.
		final Enumeration keys = new Hashtable(table).keys();
		return new ValueSource()
		{
			public boolean isReady()
			{
				return keys.hasMoreElements();
			}

			public Object getValue()
			{
				return keys.nextElement();
			}
		};
	}

	public static BufferedReader openReader(InputStream input, String encoding) throws IOException
	{
		// An empty encoding means UTF-8; an unknown name throws from Charset.forName.
		Charset charset = StringUtils2.isEmpty(encoding) ? StandardCharsets.UTF_8 : Charset.forName(encoding);
		return new BufferedReader(new InputStreamReader(input, charset));
	}
}
