package TelveTra;

/**
 * A DELETE as a change command runs it: the parsed statement and the table it changes, with the
 * database that table is in.
 */
public class ChangeStatement
{
	private final DeleteStatement query;

	private final ChangeTarget target;

	/** The statement and its target, its table's catalog taken as the database it names. */
	public ChangeStatement(DeleteStatement query)
	{
		this.query = query;
		ScopeNode table = query.getTable();
		// Null without a table. The table's catalog becomes a database target that has no database
		// of its own; with no catalog, the database is null.
		this.target = table == null ? null : new ChangeTarget(table, table.getCatalog() == null ? null : new ChangeTarget(new ScopeNode(table.getCatalog()), null));
	}

	public DeleteStatement getQuery()
	{
		return query;
	}

	public ChangeTarget getTarget()
	{
		return target;
	}
}
