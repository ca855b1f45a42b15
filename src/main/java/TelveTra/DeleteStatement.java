/*
 * Holds a parsed DELETE's target table and optional condition, and prints them back as SQL.
 */
package TelveTra;

/**
 * DELETE FROM table [WHERE condition].
 */
public class DeleteStatement extends TreeNode
{
	private ScopeNode table;
	private final RefNode where;

	public DeleteStatement(ScopeNode table, RefNode where)
	{
		this.table = table;
		this.where = where;
	}

	@Override
	public ScopeNode getTable()
	{
		return table;
	}

	/**
	 * Only the target can be replaced after construction; the condition is final.
	 */
	@Override
	public void setTarget(ScopeNode target)
	{
		this.table = target;
	}

	public RefNode getWhere()
	{
		return where;
	}

	@Override
	public String toSql()
	{
		// A null condition prints no WHERE clause.
		return "DELETE FROM " + table.getFullName() + (where == null ? "" : " WHERE " + where.toSql());
	}
}
