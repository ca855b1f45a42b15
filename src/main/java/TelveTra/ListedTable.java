package TelveTra;

import java.util.ArrayList;

/**
 * A table as the table listing (parquetadoListTables) gives it, with its catalog, schema, name
 * and type; its columns are not read.
 */
class ListedTable extends TableMetadata
{
	public ListedTable(TelveTra.Record row)
	{
		// The column list stays empty; every getter reads a property of the listing row.
		super(new ArrayList<ColumnInfo2>(), row);
	}

	public String getCatalog()
	{
		return getProperty("CatalogName");
	}

	public String getSchema()
	{
		return getProperty("SchemaName");
	}

	public String getName()
	{
		return getProperty("TableName");
	}

	/** TABLE or VIEW. */
	public String getType()
	{
		return getProperty("TableType");
	}
}
