package TelveTra;

/**
 * The SQL Server dialect: names in brackets, MERGE and ALTER TABLE supported, tables written
 * with their catalog and schema.
 */
public class SqlServerDialect extends SqlDialect
{
	public SqlServerDialect(ConnectionMetadata parent)
	{
		super(parent);
		// SQL Server quotes names in brackets; the quoter is set here so every name this dialect
		// quotes is bracketed.
		getQuoter().setQuoting(true, "[", "]");
	}

	@Override
	public String getDialectName()
	{
		return "SQLServer";
	}

	@Override
	protected DialectCapabilities createCapabilities()
	{
		DialectCapabilities caps = super.createCapabilities();
		caps.supportsMerge = true;
		caps.alterSupported = true;
		caps.addColumnSupported = true;
		caps.columnAlterationSupported = true;
		return caps;
	}

	@Override
	protected SqlWriter createWriter()
	{
		// Quoting and qualifying are both on, so a table is written as [catalog].[schema].[table].
		return new SqlServerWriter(this, true, true);
	}
}
