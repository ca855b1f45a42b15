package TelveTra;

/**
 * A rename of a table: the table renamed and its new name (a TableReference for a table).
 */
public class RenameStatement extends TreeNode
{
	private final ScopeNode table;
	private final Object target;

	public RenameStatement(ScopeNode table, Object target)
	{
		this.table = table;
		this.target = target;
	}

	public Object getTarget()
	{
		return target;
	}

	/** The table renamed. */
	@Override
	public ScopeNode getTable()
	{
		return table;
	}

	@Override
	public String toSql()
	{
		// A TableReference target prints its table's full name. Any other target prints through
		// String.valueOf, giving "null" for null.
		String to = target instanceof TableReference ? ((TableReference) target).getTable().getFullName() : String.valueOf(target);
		return "ALTER TABLE " + table.getFullName() + " RENAME TO " + to;
	}
}
