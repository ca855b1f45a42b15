package TelveTra;

/**
 * A table that a query reads through another: a view's table, or an enclosing query's table in
 * a correlated subquery.
 */
public class TableReference
{
	private final ScopeNode table;

	private final boolean outer;

	public TableReference(ScopeNode table, boolean outer)
	{
		this.table = table;
		this.outer = outer;
	}

	public ScopeNode getTable()
	{
		return table;
	}

	/**
	 * Gives the same table node as getTable, because no separate name is kept.
	 */
	public ScopeNode getName()
	{
		return getTable();
	}

	/** Whether the table belongs to an enclosing query. */
	public boolean isOuterReference()
	{
		return outer;
	}
}
