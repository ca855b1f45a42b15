/*
 * Lists the connection's tables, one row each, narrowed by equality conditions on CatalogName,
 * SchemaName and TableName and by the TableType values the WHERE allows.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * System table listing the tables of the connection (sys_tables).
 */
class SysTablesTable extends TableBase
{
	public SysTablesTable()
	{
		super("sys_tables");
	}

	@Override
	public void defineColumns() throws Exception
	{
		columns = new ColumnInfo2[6];
		columns[0] = stringColumn(0, "CatalogName", 255);
		columns[1] = stringColumn(1, "SchemaName", 255);
		columns[2] = stringColumn(2, "TableName", 512);
		columns[3] = stringColumn(3, "TableType", 32);
		columns[4] = stringColumn(4, "Description", 1024);
		columns[5] = booleanColumn(5, "IsUpdateable");
		super.defineColumns();
	}

	@Override
	public List<Record> getRows(PlanContext context, RowFilter filter, PlanOptions options) throws Exception
	{
		ConnectionHolder connection = (ConnectionHolder) ((ConnectionContext) context).getConnection();
		// This is null when the WHERE does not limit TableType to values, for example with no
		// condition on it or only a LIKE. An equality, an IN list or equalities joined by OR give
		// the list, so TableType IN ('TABLE', 'VIEW') gives two values.
		String[] types = getFilterValues(filter, "TableType", options);
		List<Record> rows = new ArrayList<Record>();
		for (ListedTable table : connection.getTables(getFilterValue(filter, "CatalogName", options), getFilterValue(filter, "SchemaName", options),
			getFilterValue(filter, "TableName", options), types, new ListOptions()))
		{
			// Values follow the order of columns, which defineColumns also makes rowSchema.
			Vector<Object> values = new Vector<Object>();
			values.add(table.getProperty("CatalogName"));
			values.add(table.getProperty("SchemaName"));
			values.add(table.getProperty("TableName"));
			values.add(table.getProperty("TableType"));
			values.add(table.getProperty("Description"));
			// IsUpdateable goes through defaultIfEmpty with "false".
			values.add(StringUtils2.defaultIfEmpty(table.getProperty("IsUpdateable"), "false"));
			rows.add(new MessageWrapper(new ParameterMap("", new RowValues(false, rowSchema, values, null)), true));
		}
		return rows;
	}
}
