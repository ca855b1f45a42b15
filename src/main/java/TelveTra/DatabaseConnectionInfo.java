package TelveTra;

/**
 * A connection to a database server of a kind (MySQL or TDS), made through the factory
 * registered for that kind.
 */
class DatabaseConnectionInfo extends ConnectionInfo
{
	/**
	 * Fixed at construction, so a connection info never changes its kind.
	 */
	private final DatabaseType databaseType;

	public DatabaseConnectionInfo(String url, String user, String password, DatabaseType databaseType)
	{
		super(url, user, password);
		this.databaseType = databaseType;
	}

	public DatabaseType getDatabaseType()
	{
		return databaseType;
	}
}
