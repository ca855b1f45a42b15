package TelveTra;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What a connection caches about the files it read (as the "metadata" PrefixMatcher of the
 * reader), shared by the statements of the connection.
 */
public class MetadataStore
{
	/**
	 * A concurrent map, so a connection's statements can read and write at once; it refuses null
	 * keys and values.
	 */
	private final ConcurrentHashMap<String, Object> entries = new ConcurrentHashMap<String, Object>();

	public Object get(String key)
	{
		return entries.get(key);
	}

	public void put(String key, Object value)
	{
		entries.put(key, value);
	}

	/** Drops every entry; returns how many there were. */
	public int clear()
	{
		// The count is taken before clearing, so a put made meanwhile may be dropped without being
		// counted.
		int count = entries.size();
		entries.clear();
		return count;
	}
}
