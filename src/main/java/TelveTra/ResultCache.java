package TelveTra;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The results a connection keeps under an alias, with the statement that made each.
 */
public class ResultCache
{
	private final ConcurrentHashMap<String, Object[]> entries = new ConcurrentHashMap<String, Object[]>();

	public void put(ResultAlias alias, ScalarStmt statement, PlanNode result)
	{
		// An alias with no name is not cached at all.
		if (alias != null && !StringUtils2.isEmpty(alias.getName()))
		{
			// Lower-cased keys let get match any case; a second put under a name replaces the
			// first.
			entries.put(alias.getName().toLowerCase(), new Object[] {statement, result});
		}
	}

	/** The result kept under a name, or null. */
	public PlanNode get(String name)
	{
		Object[] entry = entries.get(name.toLowerCase());
		return entry == null ? null : (PlanNode) entry[1];
	}
}
