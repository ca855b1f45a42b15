/*
 * Delegates each accessor and the target setter to the wrapped InsertStatement, so an upsert
 * shares its table, columns, values and SELECT; only its SQL text differs, written with UPSERT as
 * the keyword.
 */
package TelveTra;

/**
 * UPSERT INTO table [(columns)] VALUES ... | SELECT ...: inserts the rows, updating those whose
 * key exists.
 */
public class UpsertStatement extends TreeNode implements InsertNode
{
	private final InsertStatement rows;

	public UpsertStatement(InsertStatement rows)
	{
		this.rows = rows;
	}

	@Override
	public ScopeNode getTable()
	{
		return rows.getTable();
	}

	@Override
	public void setTarget(ScopeNode target)
	{
		rows.setTarget(target);
	}

	public CloneableList<String> getColumnNames()
	{
		return rows.getColumnNames();
	}

	@Override
	public RowFilter getSelect()
	{
		return rows.getSelect();
	}

	@Override
	public CloneableList<LeafNode> getValues()
	{
		return rows.getValues();
	}

	@Override
	public CloneableList<LeafNode> getLeaves()
	{
		// The leaves are the VALUES items, reached through getValues, so they stay the wrapped
		// insert's own.
		return getValues();
	}

	@Override
	public String toSql()
	{
		return rows.toSql("UPSERT");
	}
}
