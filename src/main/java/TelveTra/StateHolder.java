package TelveTra;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a rewrite keeps while it runs, by name, for the rules that look at them.
 */
public class StateHolder
{
	/**
	 * A plain HashMap, not synchronized; a name never put reads as null.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	public Object get(String name)
	{
		return values.get(name);
	}

	public void put(String name, Object value)
	{
		values.put(name, value);
	}
}
