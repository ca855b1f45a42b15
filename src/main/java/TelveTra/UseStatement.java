package TelveTra;

/**
 * USE database: makes a catalog the current one.
 */
public class UseStatement extends TreeNode
{
	private final String database;

	public UseStatement(String database)
	{
		this.database = database;
	}

	public String getDatabase()
	{
		return database;
	}

	@Override
	public String toSql()
	{
		// The database name goes through the same identifier quoting as UPDATE columns.
		return "USE " + SqlWriter.quoteIdentifier(database);
	}
}
