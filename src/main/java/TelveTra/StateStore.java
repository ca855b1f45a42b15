package TelveTra;

import java.util.Hashtable;

/**
 * Values an operation keeps between the pages of one query (an open reader, its metadata), by
 * key.
 */
class StateStore
{
	/**
	 * Hashtable takes no null key or value, so get and remove answer null for a null key, and put
	 * removes on a null value.
	 */
	private final Hashtable<String, Object> values = new Hashtable<String, Object>();

	public Object get(String key)
	{
		return key == null ? null : values.get(key);
	}

	/** Stores a value; a null value removes the key. */
	public void put(String key, Object value)
	{
		if (value == null)
			remove(key);
		else
			values.put(key, value);
	}

	public Object remove(String key)
	{
		return key == null ? null : values.remove(key);
	}

	/** The keys held now, as a copy that may be changed while the store changes. */
	public java.util.List<String> keys()
	{
		// A copy, so the caller can remove keys while looping over it.
		return new java.util.ArrayList<String>(values.keySet());
	}

	public void clear()
	{
		values.clear();
	}
}
