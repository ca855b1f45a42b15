package TelveTra;

/**
 * ALTER TABLE table action: the action is kept as its SQL text.
 */
public class AlterStatement extends TreeNode
{
	private ScopeNode table;
	private final String action;

	public AlterStatement(ScopeNode table, String action)
	{
		this.table = table;
		this.action = action;
	}

	@Override
	public ScopeNode getTable()
	{
		return table;
	}

	@Override
	public void setTarget(ScopeNode target)
	{
		// Replaces the table that toSql names. The action text stays the same.
		this.table = target;
	}

	public String getAction()
	{
		return action;
	}

	@Override
	public String toSql()
	{
		return "ALTER TABLE " + table.getFullName() + " " + action;
	}
}
