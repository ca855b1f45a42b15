/*
 * Lists one row for each catalog of the connection, pairing the catalog's name with the
 * connection's schema.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * System table listing the schemas of each catalog of the connection (sys_schemas).
 */
class SysSchemasTable extends TableBase
{
	public SysSchemasTable()
	{
		super("sys_schemas");
	}

	@Override
	public void defineColumns() throws Exception
	{
		// Values are added in this order, because defineColumns in TableBase makes rowSchema the
		// same array as columns.
		columns = new ColumnInfo2[2];
		columns[0] = stringColumn(0, "CatalogName", 255);
		columns[1] = stringColumn(1, "SchemaName", 255);
		super.defineColumns();
	}

	@Override
	public List<Record> getRows(PlanContext context, RowFilter filter, PlanOptions options) throws Exception
	{
		ConnectionHolder connection = (ConnectionHolder) ((ConnectionContext) context).getConnection();
		List<Record> rows = new ArrayList<Record>();
		// The WHERE does not narrow this listing, so every catalog gives a row, and each row gets
		// the same connection-wide schema value.
		for (CatalogInfo catalog : connection.getCatalogs())
		{
			Vector<Object> values = new Vector<Object>();
			values.add(catalog.getName());
			values.add(connection.getSchema());
			rows.add(new MessageWrapper(new ParameterMap("", new RowValues(false, rowSchema, values, null)), true));
		}
		return rows;
	}
}
