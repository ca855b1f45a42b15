package TelveTra;

import java.util.List;

/**
 * What the last INSERT of a connection wrote: its table and the rows it inserted, each a record
 * of the values by lower-case column name, or the SELECT it takes its rows from.
 */
public class InsertInfo
{
	private final String catalog;
	private final String schema;
	private final String table;
	private final List<TelveTra.Record> rows;
	private final RowFilter select;

	/**
	 * The row list is kept by reference, so later changes to it show through getRows.
	 */
	public InsertInfo(String catalog, String schema, String table, List<TelveTra.Record> rows, RowFilter select)
	{
		this.select = select;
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

	/** The SELECT of INSERT ... SELECT, else null. */
	public RowFilter getSelect()
	{
		return select;
	}
}
