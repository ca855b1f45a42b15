package TelveTra;

/**
 * How statements are written for one kind of database: names quoted and cased by the quoter's
 * flags, columns and keys as standard SQL declares them. Dialects override the parts their
 * database writes differently.
 */
public class BaseDialect
{
	private final ColumnFlags quoter = new ColumnFlags();

	/** The identifier rules names are written with. */
	public ColumnFlags getQuoter()
	{
		return quoter;
	}

	/**
	 * A comparison operator of this dialect that the parser meets at its position, consumed from
	 * the parser's input; null where the dialect adds none, as the base does.
	 */
	public String resolveOperator(SqlParser parser) throws Exception
	{
		return null;
	}

	/** "name TYPE[(length[, scale])] [DEFAULT value] [NOT NULL]"; keys go to toConstraintClause. */
	public String toColumnDefinition(ColumnDefinition column) throws Exception
	{
		return toColumnDefinition(getQuoter().quote(ColumnNameMapper.map(column.name, getQuoter())), column);
	}

	/** "name TYPE[(length[, scale])] [DEFAULT value] [NOT NULL]" for a name quoted as given. */
	static String toColumnDefinition(String quotedName, ColumnDefinition column)
	{
		StringBuilder sb = new StringBuilder(quotedName);
		sb.append(' ').append(column.dataType);
		if (!StringUtils2.isEmpty(column.length))
			sb.append('(').append(column.length).append(StringUtils2.isEmpty(column.scale) ? "" : ", " + column.scale).append(')');
		if (!StringUtils2.isEmpty(column.defaultValue))
			sb.append(" DEFAULT ").append(column.defaultValue);
		if (!column.nullable && !column.primaryKey)
			sb.append(" NOT NULL");
		return sb.toString();
	}

	/** "PRIMARY KEY(a, b)" over the key columns, or null when there are none. */
	public String toConstraintClause(CloneableList<ColumnDefinition> columns) throws Exception
	{
		StringBuilder keys = new StringBuilder();
		for (ColumnDefinition column : columns)
		{
			if (column.primaryKey)
				keys.append(keys.length() > 0 ? ", " : "").append(getQuoter().quote(ColumnNameMapper.map(column.name, getQuoter())));
		}
		return keys.length() > 0 ? "PRIMARY KEY(" + keys + ")" : null;
	}

	/** The table's catalog, schema and name, each quoted, joined by dots. */
	public String quoteTableName(ScopeNode table)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getTable() })
		{
			if (!StringUtils2.isEmpty(part))
				sb.append(sb.length() > 0 ? "." : "").append(getQuoter().quote(part));
		}
		return sb.toString();
	}

	/** A parsed CREATE TABLE written in this dialect: its column definitions, then its constraints. */
	public String toCreateTable(CreateTableStatement statement) throws Exception
	{
		CloneableList<ColumnDefinition> columns = new CloneableList<ColumnDefinition>();
		for (CreateTableStatement.Column column : statement.getColumnDefinitions())
		{
			columns.add(ColumnDefinition.of(column));
		}
		return toCreateTable(statement.getTable(), columns);
	}

	/** CREATE TABLE of a table with the dialect's names and column definitions, then its key clause. */
	protected String toCreateTable(ScopeNode table, CloneableList<ColumnDefinition> columns) throws Exception
	{
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(quoteTableName(table)).append(" (");
		for (int i = 0; i < columns.size(); i++)
			sb.append(i > 0 ? ", " : "").append(toColumnDefinition(columns.get(i)));
		String constraints = toConstraintClause(columns);
		if (constraints != null)
			sb.append(", ").append(constraints);
		return sb.append(')').toString();
	}
}
