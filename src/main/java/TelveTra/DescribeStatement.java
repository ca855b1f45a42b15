package TelveTra;

/**
 * DESCRIBE table (or DESC table): the columns of a table.
 */
public class DescribeStatement extends TreeNode
{
	/**
	 * Not final: setTarget replaces the table.
	 */
	private ScopeNode table;

	public DescribeStatement(ScopeNode table)
	{
		this.table = table;
	}

	@Override
	public ScopeNode getTable()
	{
		return table;
	}

	@Override
	public void setTarget(ScopeNode target)
	{
		this.table = target;
	}

	@Override
	public String toSql()
	{
		// Always written as DESCRIBE, also for a statement written with DESC.
		return "DESCRIBE " + table.getFullName();
	}
}
