package TelveTra;

import java.util.List;

/**
 * What the last INSERT of a connection wrote: its table and the rows it inserted, each a record
 * of the values by lower-case column name.
 */
public class InsertInfo
{
	private final String catalog;
	private final String schema;
	private final String table;
	private final List<TelveTra.Record> rows;

	public InsertInfo(String catalog, String schema, String table, List<TelveTra.Record> rows)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.rows = rows;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getTable()
	{
		return table;
	}

	public List<TelveTra.Record> getRows()
	{
		return rows;
	}
}
