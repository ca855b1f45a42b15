package TelveTra;

/**
 * CREATE TABLE built in code: the table and its columns (ColumnDefinitions) are set after it is
 * made; the key columns become a PRIMARY KEY clause.
 */
public class CreateTableNode extends TreeNode
{
	private ScopeNode scope;

	/**
	 * May hold items other than column definitions; only ColumnDefinition entries are written.
	 */
	private CloneableList<Object> columns = new CloneableList<Object>();

	/** The parent node is not kept: the statement is one of its own. */
	public CreateTableNode(TreeNode parent)
	{
	}

	public void setScope(ScopeNode scope)
	{
		this.scope = scope;
	}

	@Override
	public ScopeNode getScope()
	{
		return scope;
	}

	@Override
	public void setTarget(ScopeNode target)
	{
		setScope(target);
	}

	public void setColumns(CloneableList<Object> columns)
	{
		this.columns = columns;
	}

	/** The columns that are column definitions, in order. */
	public CloneableList<ColumnDefinition> getColumnDefinitions()
	{
		// A new list on each call; changes to it do not reach the node.
		CloneableList<ColumnDefinition> definitions = new CloneableList<ColumnDefinition>();
		for (Object column : columns)
		{
			if (column instanceof ColumnDefinition)
				definitions.add((ColumnDefinition) column);
		}
		return definitions;
	}

	@Override
	public String toSql()
	{
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(scope.getFullName()).append(" (");
		StringBuilder keys = new StringBuilder();
		int i = 0;
		for (ColumnDefinition column : getColumnDefinitions())
		{
			sb.append(i++ > 0 ? ", " : "").append(ColumnDefinitions.toSql(column));
			// Key columns gather into one PRIMARY KEY clause after all columns, in column order:
			// keys a and b give PRIMARY KEY(a, b), each name quoted.
			if (column.primaryKey)
				keys.append(keys.length() > 0 ? ", " : "").append(SqlWriter.quoteIdentifier(column.name));
		}
		if (keys.length() > 0)
			sb.append(", PRIMARY KEY(").append(keys).append(')');
		return sb.append(')').toString();
	}
}
