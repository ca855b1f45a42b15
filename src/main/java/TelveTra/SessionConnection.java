package TelveTra;

/**
 * The session a file-write command runs on (AbstractFileWriteCommand): the connection's
 * properties, its default catalog and schema, its log, its temporary tables and the metadata of
 * its tables. The engine connection (ConnectionHolder) is one.
 */
interface SessionConnection
{
	String getProperty(String name);

	String getCatalog();

	String getSchema();

	/** The engine connection the session runs on. */
	ConnectionHolder getConnection();

	/** The log the session writes to. */
	default ConnectionHolder getLogger()
	{
		// Both defaults go through getConnection, so an implementation only needs to supply that
		// method.
		return getConnection().getLog();
	}

	/** The session's temporary tables. */
	default TempTableStore getTempTables()
	{
		return getConnection().getTempDatabase();
	}

	/**
	 * Asks the session's table listing and column scripts about tables of a catalog and schema
	 * (the table is named again in each question).
	 */
	default MetadataRequest getMetadataRequest(String catalog, String schema, String table)
	{
		// The table argument is not passed on; the request is built from the catalog and schema
		// alone.
		return new MetadataRequest(getConnection(), catalog, schema);
	}
}
