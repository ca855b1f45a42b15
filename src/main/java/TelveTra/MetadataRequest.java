package TelveTra;

import java.util.Arrays;

/**
 * Questions about a table of a session, answered by its table listing (SYS_TABLES.RSD) and its
 * column listing (SYS_TABLECOLUMNS.RSD): whether the table exists, and its columns with the
 * properties of its resource (other:uri...).
 */
class MetadataRequest
{
	private final ConnectionHolder connection;

	/**
	 * Used only when reading columns; the existence check matches by table name alone, ignoring
	 * catalog and schema.
	 */
	private final String catalog;

	private final String schema;

	public MetadataRequest(ConnectionHolder connection, String catalog, String schema)
	{
		this.connection = connection;
		this.catalog = catalog;
		this.schema = schema;
	}

	/** The listing's row of the table (ignoring case), or null when it lists none of that name. */
	private TelveTra.Record find(String name) throws ProcessingException
	{
		ParameterMap input = new ParameterMap("_input");
		input.put("TableName", name);
		// The listing may give rows besides the one asked for, so the loop still checks each row's
		// name.
		for (TelveTra.Record row : ScriptRunner.run(connection, new StateStore(), "SYS_TABLES.RSD", "GET", input, null))
		{
			// Names compare ignoring case; the first row that matches wins.
			if (name.equalsIgnoreCase(row.get("TableName")))
				return row;
		}
		return null;
	}

	public boolean tableExists(String name) throws ProcessingException
	{
		return find(name) != null;
	}

	/** The table's columns and the properties of its resource; a table not listed is an error. */
	public TableMetadata getTableMetadata(String name) throws ProcessingException
	{
		TelveTra.Record listed = find(name);
		if (listed == null)
			throw ErrorMessages2.create("ListTables", "A table could not be found that matches {0}.", new Object[] { name });
		// Columns come from the column listing; the table listing's row supplies the resource
		// properties.
		return new TableMetadata(Arrays.asList(ScriptRunner.columns(connection, catalog, schema, name, null)), listed);
	}
}
