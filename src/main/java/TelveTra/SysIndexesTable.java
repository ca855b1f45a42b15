/*
 * Lists the index columns of the tables the connection reports, narrowed by equality conditions on
 * CatalogName, SchemaName and TableName in the WHERE. For each listed table, getRows runs the
 * SYS_INDEXES.RSD script with a GET action and that table's name, and turns each record the script
 * returns into one row.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * System table listing the index columns of the tables (sys_indexes), as SYS_INDEXES.RSD gives
 * them for each table.
 */
class SysIndexesTable extends TableBase
{
	/**
	 * The column order of each row; positions 2, 3 and 4 hold the catalog, schema and table names
	 * that getRows sets again.
	 */
	private static final String[] NAMES = { "IndexName", "ColumnName", "CatalogName", "SchemaName", "TableName", "IsUnique", "IsPrimary", "Type", "SortOrder" };

	public SysIndexesTable()
	{
		super("sys_indexes");
	}

	@Override
	public void defineColumns() throws Exception
	{
		columns = new ColumnInfo2[NAMES.length];
		for (int i = 0; i < NAMES.length; i++)
		{
			// IsUnique and IsPrimary start with "Is" and so become boolean columns; all the others
			// are 512-character strings.
			columns[i] = NAMES[i].startsWith("Is") ? booleanColumn(i, NAMES[i]) : stringColumn(i, NAMES[i], 512);
		}
		super.defineColumns();
	}

	@Override
	public List<Record> getRows(PlanContext context, RowFilter filter, PlanOptions options) throws Exception
	{
		ConnectionHolder connection = (ConnectionHolder) ((ConnectionContext) context).getConnection();
		List<Record> rows = new ArrayList<Record>();
		for (ListedTable table : connection.getTables(getFilterValue(filter, "CatalogName", options), getFilterValue(filter, "SchemaName", options),
			getFilterValue(filter, "TableName", options), null, null))
		{
			ParameterMap input = new ParameterMap("_input");
			input.put("TableName", table.getProperty("TableName"));
			// A fresh StateStore is made for each table's run of the script.
			for (Record index : ScriptRunner.run(connection, new StateStore(), "SYS_INDEXES.RSD", "GET", input, null))
			{
				Vector<Object> values = new Vector<Object>();
				for (String name : NAMES)
				{
					values.add(index.get(name));
				}
				// Positions 2 to 4 take StringUtils2.coalesce of the script's value and the listed
				// table's property.
				values.set(2, StringUtils2.coalesce(index.get("CatalogName"), table.getProperty("CatalogName")));
				values.set(3, StringUtils2.coalesce(index.get("SchemaName"), table.getProperty("SchemaName")));
				values.set(4, StringUtils2.coalesce(index.get("TableName"), table.getProperty("TableName")));
				rows.add(new MessageWrapper(new ParameterMap("", new RowValues(false, rowSchema, values, null)), true));
			}
		}
		return rows;
	}
}
