package TelveTra;

/**
 * The column a query item names, as a cursor binds it to the fields of a row: the name (a cursor
 * may simplify it), the attribute reference it stands for when the name is one ("rss:title",
 * "name#2": read from the row's item rather than by position), and the table it is qualified with
 * (a table of no name for a bare item).
 */
class ItemColumn
{
	public String name;

	public String reference;

	private final ScopeNode table;

	ItemColumn(LeafNode item)
	{
		this.name = item.getName();
		// ':' or '#' at position 0 does not count: ":x" is no reference, "rss:title" is. A null
		// name gives a null reference.
		this.reference = name != null && (name.indexOf(':') > 0 || name.indexOf('#') > 0) ? name : null;
		// A bare item gets a table of no name, so getTable never gives null.
		this.table = item.getScope() != null ? item.getScope() : new ScopeNode((String) null);
	}

	public ScopeNode getTable()
	{
		return table;
	}
}
