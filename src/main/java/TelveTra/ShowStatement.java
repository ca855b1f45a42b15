package TelveTra;

/**
 * SHOW TABLES | SHOW COLUMNS FROM table | SHOW what.
 */
public class ShowStatement extends TreeNode
{
	/**
	 * getShowType returns these codes. toSql does not use them and builds the statement from what
	 * and table alone.
	 */
	public static final int OTHER = 0;
	public static final int COLUMNS = 4;
	public static final int TABLES = 33;

	private final int showType;
	private final String what;
	private ScopeNode table;

	public ShowStatement(int showType, String what, ScopeNode table)
	{
		this.showType = showType;
		this.what = what;
		this.table = table;
	}

	/** COLUMNS, TABLES or OTHER. */
	public int getShowType()
	{
		return showType;
	}

	/** The word after SHOW, upper case. */
	public String getWhat()
	{
		return what;
	}

	@Override
	public ScopeNode getTable()
	{
		return table;
	}

	@Override
	public void setTarget(ScopeNode target)
	{
		// table is not final so that setTarget can point the statement at another table, and toSql
		// then names that table.
		this.table = target;
	}

	@Override
	public String toSql()
	{
		// A null table gives no FROM clause, so what TABLES writes back as SHOW TABLES.
		return "SHOW " + what + (table == null ? "" : " FROM " + table.getFullName());
	}
}
