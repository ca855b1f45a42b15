/*
 * Holds a parsed UPDATE: the target table, the column names with their value items, and an
 * optional WHERE condition, and writes them back as SQL. Only the target table can be replaced
 * after construction, through setTarget.
 */
package TelveTra;

/**
 * UPDATE table SET column = value[, ...] [WHERE condition].
 */
public class UpdateStatement extends TreeNode
{
	private ScopeNode table;
	private final CloneableList<String> columns;
	private final CloneableList<LeafNode> values;
	private final RefNode where;

	public UpdateStatement(ScopeNode table, CloneableList<String> columns, CloneableList<LeafNode> values, RefNode where)
	{
		this.table = table;
		this.columns = columns;
		this.values = values;
		this.where = where;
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

	/** The columns set, in the order of getValues. */
	public CloneableList<String> getColumnNames()
	{
		return columns;
	}

	public CloneableList<LeafNode> getValues()
	{
		return values;
	}

	@Override
	public CloneableList<LeafNode> getLeaves()
	{
		return getValues();
	}

	public RefNode getWhere()
	{
		return where;
	}

	@Override
	public String toSql()
	{
		StringBuilder sb = new StringBuilder("UPDATE ").append(table.getFullName()).append(" SET ");
		// Columns and values pair by index, so values needs an entry for each column; columns [a,
		// b] with values [1, 2] write a = 1, b = 2.
		for (int i = 0; i < columns.size(); i++)
			sb.append(i > 0 ? ", " : "").append(SqlWriter.quoteIdentifier(columns.get(i))).append(" = ").append(values.get(i).toSql());
		if (where != null)
			sb.append(" WHERE ").append(where.toSql());
		return sb.toString();
	}
}
