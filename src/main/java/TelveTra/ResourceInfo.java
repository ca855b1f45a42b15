package TelveTra;

/**
 * A table as the table listing (parquetadoListTables) gives it: its row of values by name
 * (TableName, other:uri, ...).
 */
class ResourceInfo
{
	private final TelveTra.Record row;

	public ResourceInfo(TelveTra.Record row)
	{
		this.row = row;
	}

	public String getProperty(String name)
	{
		// Reads the row by property name, such as TableName or other:uri.
		return row.get(name);
	}
}
