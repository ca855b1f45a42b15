/*
 * The INSERT node of a parsed statement holds the target table, the named columns, the VALUES rows
 * and an optional select, and writes itself back as SQL. Null columns or rows become empty lists,
 * so getValues, getLeaves and toSql can loop over them without null checks. setTarget lets a job
 * point a cloned statement at its resolved table.
 */
package TelveTra;

/**
 * INSERT INTO table [(columns)] VALUES (...)[, (...)] or INSERT INTO table [(columns)] SELECT ...
 */
public class InsertStatement extends TreeNode implements InsertNode
{
	private ScopeNode table;
	private final CloneableList<String> columns;
	private final CloneableList<CloneableList<LeafNode>> rows;
	private final RowFilter select;

	public InsertStatement(ScopeNode table, CloneableList<String> columns, CloneableList<CloneableList<LeafNode>> rows, RowFilter select)
	{
		this.table = table;
		this.columns = columns == null ? new CloneableList<String>() : columns;
		this.rows = rows == null ? new CloneableList<CloneableList<LeafNode>>() : rows;
		this.select = select;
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

	/** The column names given, empty when none were. */
	public CloneableList<String> getColumnNames()
	{
		return columns;
	}

	public CloneableList<CloneableList<LeafNode>> getRows()
	{
		return rows;
	}

	@Override
	public RowFilter getSelect()
	{
		return select;
	}

	/** The values of the first VALUES row, each named by the column it goes to where the INSERT names its columns. */
	@Override
	public CloneableList<LeafNode> getValues()
	{
		CloneableList<LeafNode> values = new CloneableList<LeafNode>();
		// With no rows, first is the result list itself, so the loop runs zero times and an empty
		// list comes back.
		CloneableList<LeafNode> first = rows.isEmpty() ? values : rows.get(0);
		// Values past the named columns stay bare: columns (a, b) with row (1, 2, 3) give a=1,
		// b=2, 3.
		for (int i = 0; i < first.size(); i++)
			values.add(i < columns.size() ? new ColumnValue(columns.get(i), first.get(i)) : first.get(i));
		return values;
	}

	@Override
	public CloneableList<LeafNode> getLeaves()
	{
		// Only the first row's values are leaves; later VALUES rows are not returned.
		return rows.isEmpty() ? new CloneableList<LeafNode>() : rows.get(0);
	}

	@Override
	public String toSql()
	{
		return toSql("INSERT");
	}

	/**
	 * The verb is written first, so this layout can serve a keyword other than INSERT.
	 */
	String toSql(String verb)
	{
		StringBuilder sb = new StringBuilder(verb).append(" INTO ").append(table.getFullName());
		if (!columns.isEmpty()) {
			sb.append(" (");
			for (int i = 0; i < columns.size(); i++)
				sb.append(i > 0 ? ", " : "").append(SqlWriter.quoteIdentifier(columns.get(i)));
			sb.append(')');
		}
		// With a select, any VALUES rows held are not written.
		if (select != null)
			return sb.append(' ').append(select.toSql()).toString();
		sb.append(" VALUES ");
		// Two rows give VALUES (1, 2), (3, 4).
		for (int r = 0; r < rows.size(); r++) {
			sb.append(r > 0 ? ", (" : "(");
			CloneableList<LeafNode> row = rows.get(r);
			for (int i = 0; i < row.size(); i++)
				sb.append(i > 0 ? ", " : "").append(row.get(i).toSql());
			sb.append(')');
		}
		return sb.toString();
	}
}
