package TelveTra;

/**
 * A statement on a table: the table it works on and the statement itself, an inner statement
 * (such as an ALTER TABLE action) or a select body. Its SQL is the statement's.
 */
public class StatementNode extends TreeNode
{
	private TreeNode statement;

	private ScopeNode table;

	public StatementNode(TreeNode statement)
	{
		this.statement = statement;
	}

	public TreeNode getStatement()
	{
		return statement;
	}

	/** Makes the select body the statement. */
	public void setBody(RowFilter body)
	{
		this.statement = body;
	}

	public void setTable(ScopeNode table)
	{
		this.table = table;
	}

	/** The table set, else the statement's. */
	@Override
	public ScopeNode getScope()
	{
		// A table set through setTable or setTarget wins over the inner statement's own.
		if (table != null)
			return table;
		return statement == null ? null : statement.getScope();
	}

	@Override
	public void setTarget(ScopeNode target)
	{
		// Only the table is recorded; the inner statement's own target is left as it is.
		setTable(target);
	}

	@Override
	public String toSql()
	{
		if (statement == null)
			throw new IllegalStateException("The statement on " + (table == null ? "no table" : table.getFullName()) + " has no body.");
		return statement.toSql();
	}
}
