package TelveTra;

import java.util.Hashtable;

/**
 * What a query handler knows of its statement's tables: their columns, once loaded, and the
 * connection's options.
 */
public class HandlerTables
{
	private final ConnectionHolder connection;

	/**
	 * Null until setTables, and isTableLoaded reports just that.
	 */
	private Hashtable<String, ColumnSet> tables;

	public HandlerTables(ConnectionHolder connection)
	{
		this.connection = connection;
	}

	public boolean isTableLoaded()
	{
		return tables != null;
	}

	public void setTables(Hashtable<String, ColumnSet> tables)
	{
		this.tables = tables;
	}

	public Hashtable<String, ColumnSet> getTables()
	{
		return tables;
	}

	public boolean getOption(String name, boolean fallback)
	{
		// Read from the connection each time the option is asked for, with fallback when it is not
		// set.
		return connection.getBoolean(name, fallback);
	}
}
