/*
 * Exposes a table with one fixed column listing the catalogs of the context's connection, plus any
 * configured custom columns. getRows fetches the catalogs and builds one wrapped record per
 * catalog. Each record gets the name first and then its custom columns.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A table that lists the available catalogs.
 */
class SysCatalogsTable extends TableBase {
	public SysCatalogsTable() {
		super("sys_catalogs");
	}

	@Override
	public void defineColumns() throws Exception {
		fixedColumnCount = 1;
		customColumns = getCustomColumns(Expression.CustomizedSysCatalogs);
		columns = new ColumnInfo2[fixedColumnCount + customColumns.length];
		columns[0] = createColumn(0, "CatalogName", 255);
		super.defineColumns();
	}

	@Override
	public List<Record> getRows(PlanContext context,
			RowFilter filter, PlanOptions options)
			throws Exception {
		CatalogInfo[] catalogs = null;

		try {
			ConnectionHolder holder = (ConnectionHolder) ((ConnectionContext) context).getConnection();
			catalogs = holder.getCatalogs();
		} catch (Exception e) {
			// A non-fatal failure leaves catalogs null, so an empty list is returned instead of an
			// error.
			if (isFatal(context, e)) {
				throw e;
			}
		}

		List<Record> list = new ArrayList<Record>();
		if (catalogs != null) {
			for (CatalogInfo catalog : catalogs) {
				Vector<Object> row = new Vector<Object>(columns.length);
				// setSize pads the row with nulls so the name and the custom columns can be set by
				// index.
				row.setSize(columns.length);
				row.set(0, catalog.getName());

				fillCustomColumns(row, catalog);

				list.add(new MessageWrapper(new ParameterMap("", new RowValues(
						false, rowSchema, row, null)), true));
			}
		}
		return list;
	}
}
