package TelveTra;

import java.sql.Types;

/**
 * The definition of DUAL, the table of one row that a query without a table reads: one
 * VARCHAR(1) column, DUMMY.
 */
final class DualTableLoader
{
	private DualTableLoader()
	{
	}

	public static ColumnInfo2[] load(String catalog, String schema, String table) throws ProcessingException
	{
		// Catalog, schema and table are taken as the caller passes them.
		ResultColumnInfo dummy = new ResultColumnInfo("DUMMY", Types.VARCHAR);
		dummy.catalog = catalog;
		dummy.schema = schema;
		dummy.table = table;
		dummy.typeName = "VARCHAR";
		dummy.length = 1;
		dummy.precision = 1;
		// The index is 1-based, as JDBC numbers columns.
		dummy.index = 1;
		dummy.readOnly = true;
		return new ColumnInfo2[] {dummy};
	}
}
