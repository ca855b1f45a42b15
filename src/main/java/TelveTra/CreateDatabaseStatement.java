/*
 * Holds a parsed CREATE DATABASE statement, its database name and IF NOT EXISTS flag, and writes
 * it back as SQL with the name quoted by SqlWriter.
 */
package TelveTra;

/**
 * CREATE DATABASE [IF NOT EXISTS] name.
 */
public class CreateDatabaseStatement extends TreeNode
{
	private final String database;
	private final boolean ifNotExists;

	public CreateDatabaseStatement(String database, boolean ifNotExists)
	{
		this.database = database;
		this.ifNotExists = ifNotExists;
	}

	public String getDatabase()
	{
		return database;
	}

	public boolean isIfNotExists()
	{
		return ifNotExists;
	}

	@Override
	public String toSql()
	{
		return "CREATE DATABASE " + (ifNotExists ? "IF NOT EXISTS " : "") + SqlWriter.quoteIdentifier(database);
	}
}
