package TelveTra;

/**
 * ALTER TABLE table ADD column, ...: an ALTER TABLE whose action adds columns. Its columns are
 * column definitions, not the select items other statements report.
 */
public class AddColumnAction extends AlterStatement implements AddColumnStatement
{
	private final CloneableList<ColumnDefinition> columns;

	public AddColumnAction(ScopeNode table, CloneableList<ColumnDefinition> columns)
	{
		// The action text is built from the definitions once, at construction time.
		super(table, action(columns));
		this.columns = columns;
	}

	private static String action(CloneableList<ColumnDefinition> columns)
	{
		StringBuilder sb = new StringBuilder("ADD ");
		for (int i = 0; i < columns.size(); i++)
			sb.append(i > 0 ? ", " : "").append(ColumnDefinitions.toSql(columns.get(i)));
		return sb.toString();
	}

	/** The added columns (raw, as both TreeNode and AddColumnStatement declare the method). */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public CloneableList getColumns()
	{
		// Returns the same list the statement was built with, not a copy.
		return columns;
	}
}
