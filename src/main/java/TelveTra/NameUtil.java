package TelveTra;

/**
 * Small rules about names in queries.
 */
public final class NameUtil
{
	private NameUtil()
	{
	}

	/**
	 * True when the items name no column and no '*' (only values, parameters and functions of
	 * them), so there is nothing to link to a table's columns.
	 */
	public static boolean isIgnored(CloneableList<LeafNode> leaves)
	{
		for (LeafNode leaf : leaves) {
			// A MarkerNode counts as naming columns, so a list holding '*' is never ignored.
			if (leaf instanceof NameItem || leaf instanceof MarkerNode)
				return false;
		}
		return true;
	}

	/** The dotted name catalog.schema.table of the parts that are given. */
	public static String qualify(String catalog, String schema, String table)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { catalog, schema, table }) {
			// Null or empty parts are skipped along with their dot: (null, "s", "t") gives "s.t".
			if (part == null || part.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append('.');
			sb.append(part);
		}
		return sb.toString();
	}
}
