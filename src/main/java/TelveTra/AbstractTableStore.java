package TelveTra;

/**
 * Subclasses supply the storage. The setters in this class do each lookup and write under one
 * private lock, so two of these setters never interleave on the same store.
 */
public abstract class AbstractTableStore
{
	private final Object lock = new Object();

	/**
	 * Add a table to the store
	 *
	 * @param table Table to add to the store
	 */
	abstract public void addTable(AccountBase table);

	/**
	 * Get table names for the entire TableStore
	 *
	 * @return table names for the entire TableStore
	 */
	abstract public String[] listTableNames();
	
	/**
	 * Get the table with the given name from the store.
	 *
	 * @param tableName The name of the table to retrieve.
	 */
	abstract public AccountBase getTable(String tableName);

	abstract public void addColumn(DataColumn column);

	abstract public DataColumn getColumn(String columnName);

	abstract public String[] loadTableNames() throws Exception;

	/**
	 * Set the value of a column in the given table in the store.
	 *
	 * @param tableMemberName Table containing the column to set the value of
	 * @param columnName      Column to set the value of
	 * @param value           Value to set the column to
	 */
	public void setTableIntValue(String tableMemberName, String columnName, int value) throws Exception
	{
		synchronized (lock)
		{
			// The lookup and the write share the lock, so another of these setters can't act
			// between finding the table and writing to it.
			AccountBase tableMember = getTable(tableMemberName);

			// An unknown table name is ignored without an exception, and nothing is written.
			if (null == tableMember)
			{
				return;
			}

			tableMember.a(columnName, value);
		}
	}

	/**
	 * Set the value of a column in the given table in the store.
	 *
	 * @param tableMemberName Table containing the column to set the value of
	 * @param columnName      Column to set the value of
	 * @param value           Value to set the column to
	 */
	public void setTableValue(String tableMemberName, String columnName, Privilege value) throws Exception
	{
		synchronized (lock)
		{
			AccountBase tableMember = getTable(tableMemberName);

			if (null == tableMember)
			{
				return;
			}

			tableMember.a(columnName, value);
		}
	}

	/**
	 * Set the value of the column with the given name in the store.
	 *
	 * @param columnName Name of the column to set the value of
	 * @param value      Value to set the column to
	 */
	public void setColumnIntValue(String columnName, int value) throws Exception
	{
		synchronized (lock)
		{
			// Same rule as the table setters: the column lookup and the write happen under the
			// lock.
			DataColumn column = getColumn(columnName);

			// An unknown column name is silently ignored.
			if (null == column)
			{
				return;
			}

			column.a(value);
		}
	}

	/**
	 * Set the value of the column with the given name in the store.
	 *
	 * @param columnName Name of the column to set the value of
	 * @param value      Value to set the column to
	 */
	public void setColumnValue(String columnName, Privilege value)
	{
		synchronized (lock)
		{
			DataColumn column = getColumn(columnName);

			if (null == column)
			{
				return;
			}

			column.a(value);
		}
	}
}
