package TelveTra;

/**
 * Writes statements for SQL Server; table names are written through the dialect: quoted by its
 * quoter when quoteNames is set, and with their catalog and schema when qualifyNames is set.
 */
public class SqlServerWriter extends SqlWriter
{
	private final SqlDialect dialect;

	private final boolean quoteNames;

	private final boolean qualifyNames;

	public SqlServerWriter(SqlDialect dialect, boolean quoteNames, boolean qualifyNames)
	{
		this.dialect = dialect;
		this.quoteNames = quoteNames;
		this.qualifyNames = qualifyNames;
	}

	@Override
	public String formatTable(ScopeNode table)
	{
		StringBuilder sb = new StringBuilder();
		// With qualifying, parts go catalog, schema, table in that order; an empty or null part is
		// left out, so catalog "db", no schema and table "t" give [db].[t].
		String[] parts = qualifyNames ? new String[] { table.getCatalog(), table.getSchema(), table.getTable() } : new String[] { table.getTable() };
		for (String part : parts)
		{
			if (!StringUtils2.isEmpty(part))
				sb.append(sb.length() > 0 ? "." : "").append(quoteNames ? dialect.quoteIdentifier(part) : SqlWriter.quoteIdentifier(part));
		}
		return sb.toString();
	}
}
