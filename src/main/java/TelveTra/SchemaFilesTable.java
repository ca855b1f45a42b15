/*
 * Builds the rows of a five-column system table from the connection's table listing. getRows takes
 * the catalog, schema and name values from the query filter and asks the connection for matching
 * tables with their properties loaded. It keeps only tables whose Location property is non-empty
 * and wraps each as RowValues inside a MessageWrapper record.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * System table listing the tables that have a file location, with that location.
 */
class SchemaFilesTable extends TableBase {
	public SchemaFilesTable() throws Exception {
		super("sys_schema_files");
	}

	@Override
	public void defineColumns() throws Exception {
		// The five fixed columns must match the value positions filled in getRows.
		fixedColumnCount = 5;
		extraColumns = new ExtraColumn[0];
		columns = new ColumnInfo2[fixedColumnCount + extraColumns.length];
		columns[0] = this.createColumn(0, "CatalogName", 255);
		columns[1] = this.createColumn(1, "SchemaName", 255);
		columns[2] = this.createColumn(2, "Name", 255);
		columns[3] = this.createColumn(3, "Type", 255);
		columns[4] = this.createColumn(4, "Location", 2000);
		super.defineColumns();
	}

	@Override
	public List<Record> getRows(PlanContext context, RowFilter filter, PlanOptions options) throws Exception {

		// The context is assumed to be a ConnectionContext holding a ConnectionHolder.
		ConnectionHolder connection = (ConnectionHolder) ((ConnectionContext) context).getConnection();
		// Each filter value is read by its column name and passed straight to getTables, which
		// narrows the listing at the connection.
		String catalog = filterValue(filter, "CatalogName", options);
		String table = filterValue(filter, "SchemaName", options);
		String name = filterValue(filter, "Name", options);
		ListOptions settings = new ListOptions();
		// Catalog-schema expansion follows the connection's flag, while table sorting follows the
		// global defaults; both default to true.
		settings.expandCatalogSchemas = connection.getFlag(Expression.ExpandCatalogSchemas, true);
		settings.viewsOnly = false;
		// Requests table properties, which the Location check below reads.
		settings.loadProperties = true;
		settings.includeTables = true;
		settings.sortTables = ProcedureMap.defaults.getFlag(Expression.SortTables, true);
		ListedTable[] objects = null;
		try {

			objects = connection.getTables(catalog, table, name, null, settings);
		} catch (Exception error) {
			// Any listing failure is rethrown as ProcessingException, carrying the original
			// message and cause.
			throw new ProcessingException("", StringUtils2.messageOf(error), error);
		}
		if (objects == null) {
			// A null listing yields an empty row list rather than an error.
			return new ArrayList<Record>();
		}

		List<Record> items = new ArrayList<Record>();
		for (int i = 0; i < objects.length; i++) {
			ListedTable obj = objects[i];
			String location = obj.getProperty("Location");
			// Tables with a null or empty Location are skipped, so only located objects appear.
			if (!StringUtils2.isNullOrEmpty(location)) {
				Vector values = new Vector(columns.length);
				// setSize fills the vector with nulls up to columns.length, so the indexed set
				// calls below stay in range; Vector.set throws for an index at or past the size.
				values.setSize(columns.length);
				values.set(0, obj.getCatalog());
				values.set(1, obj.getSchema());
				values.set(2, obj.getName());

				values.set(3, obj.getType());
				values.set(4, location);

				RowValues row = new RowValues(false, this.tableId, values, null);
				MessageWrapper message = new MessageWrapper(new ParameterMap("", row), true);
				items.add(message);
			}
		}
		return items;
	}

}
