package TelveTra;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A flat JSON object: member names, in the order given, with their text values (null for a member
 * that has no value).
 */
class JsonObject
{
	private final LinkedHashMap<String, String> members = new LinkedHashMap<String, String>();

	JsonObject(Map<String, String> members)
	{
		// Copied into a map of its own, so later changes to the given map do not show. Order
		// follows the given map's iteration.
		this.members.putAll(members);
	}

	public String[] getKeys()
	{
		return members.keySet().toArray(new String[0]);
	}

	public String get(String key)
	{
		// Null both for a missing key and for a member with no value.
		return members.get(key);
	}
}
