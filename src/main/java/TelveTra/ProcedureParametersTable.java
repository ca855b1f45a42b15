/*
 * Serves the sys_procedureparameters table, with one row per parameter of the matching procedures.
 * The column layout is 21 fixed columns followed by one column per custom parameter. getRows reads
 * catalog, schema and procedure restrictions and the two pseudo-column switches. It then fetches
 * the parameters through the connection, filters them by name, and fills each row in the same
 * order as the layout.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ProcedureParametersTable extends TableBase {
	public ProcedureParametersTable()
		throws Exception
	{
		super("sys_procedureparameters");
	}

	@Override
	public void defineColumns()
		throws Exception
	{
		// Number of fixed columns.
		this.fixedCount = 21;

		// Create fields.
		this.customParams = getCustomParameters(Expression.CustomizedProcedureParameters);
		// The array holds the 21 fixed columns first, then one slot for each custom parameter, so
		// custom values always start at index 21.
		this.columns = new ColumnInfo2[fixedCount + customParams.length];
		columns[0] = stringColumn(0, "CatalogName", 255);
		columns[1] = stringColumn(1, "SchemaName", 255);
		columns[2] = stringColumn(2, "ProcedureName", 512);
		columns[3] = stringColumn(3, "ColumnName", 512);
		columns[4] = intColumn(4, "Direction");
		columns[5] = intColumn(5, "DataType");
		columns[6] = stringColumn(6, "DataTypeName", 32);
		columns[7] = intColumn(7, "NumericPrecision");
		columns[8] = intColumn(8, "Length");
		columns[9] = intColumn(9, "NumericScale");
		columns[10] = boolColumn(10, "IsNullable");
		columns[11] = boolColumn(11, "IsRequired");
		columns[12] = boolColumn(12, "IsArray");
		columns[13] = stringColumn(13, "Description", 512);
		columns[14] = intColumn(14, "Ordinal");
		columns[15] = stringColumn(15, "Values", 2000);
		columns[16] = boolColumn(16, "SupportsStreams");
		columns[17] = boolColumn(17, "IsPath");
		columns[18] = stringColumn(18, "Default", 2000);
		// These two pseudo columns carry no parameter data. getRows reads them only as
		// restrictions that switch ODBC type codes and result-column output on.
		columns[19] = intPseudoColumn(19, "IsOdbcTypeCode", true);
		columns[20] = intPseudoColumn(20, "IncludeResultColumns", true);

		super.defineColumns();
	}

	// Method used for reading data.
	@Override
	public List<Record> getRows(PlanContext parameters, RowFilter filter, PlanOptions map)
		throws Exception
	{
		// Define variables we need.
		ConnectionHolder conn = (ConnectionHolder) ((ConnectionContext) parameters).getConnection();

		// Grab names of restrictions and relevant values.
		String valuecatalog = getRestriction(filter, "CatalogName", map);
		String valueschema = getRestriction(filter, "SchemaName", map);
		String value_procedure = getRestriction(filter, "ProcedureName", map);
		TableBase.Filter f = getFilter(filter, "ColumnName", map);
		String tmp = getRestriction(filter, "IsOdbcTypeCode", map);
		// A missing restriction counts as false, so ODBC mapping happens only when a caller asks
		// for it.
		boolean is_odbc_types = StringUtils2.toBoolean(tmp, false);
		String ret_cols = getRestriction(filter, "IncludeResultColumns", map);
		boolean include_result_cols = StringUtils2.toBoolean(ret_cols, false);

		// Define options used for reading procedure parameters.
		ProcedureReadOptions options = new ProcedureReadOptions();
		options.includeParameters = true;
		options.includeDependent = false;
		options.includeResultColumns = false;
		options.includeDefinitions = true;
		options.includeSubProperties = true;
		// Result columns are fetched only on request; every other option is fixed.
		if (include_result_cols)
			options.includeResultColumns = true;

		ProcedureParameter[] parms = null;
		// If the call fails and shouldThrow declines the error, parms stays null and the method
		// returns an empty list.
		try {
			parms = conn.getProcedureParameters(valuecatalog, valueschema, value_procedure, options);
		} catch (Exception ex) {
			// Rethrow the error unless it is to be ignored.
			if (shouldThrow(parameters, ex)) {
				throw ex;
			}
		}

		// If parameters not been found.
		if (parms == null)
			return new ArrayList<Record>();

		List<Record> ret = new ArrayList<Record>();

		// Add relevant parameter information.
		for (int i = 0; i < parms.length; i++) {
			ProcedureParameter pi = parms[i];

			// Create vector we can work with.
			Vector valueset = new Vector(this.columns.length);
			// setSize fills the vector with nulls up to the column count, so the indexed set calls
			// below work; without it Vector.set would throw for any index beyond the current size.
			valueset.setSize(this.columns.length);

			// If we have specified a filter.
			if (f.pattern != null) {
				// A pattern filter takes precedence over an exact name, which is compared without
				// regard to case.
				if (!StringUtils2.matchesPattern(f.pattern, pi.getName())) {
					// Skip this value.
					continue;
				}
			} else if (f.value != null) {
				if (!StringUtils2.equalsIgnoreCase(f.value, pi.getName())) {
					// Skip this value.
					continue;
				}
			}

			// p walks indexes 0 to 18 in the order of defineColumns; the pseudo columns 19 and 20
			// stay null. Numbers and booleans are stored as strings.
			int p = 0;
			valueset.set(p++, pi.getCatalog());
			valueset.set(p++, pi.getSchema());
			valueset.set(p++, pi.getProcedureName());

			valueset.set(p++, pi.getName());
			valueset.set(p++, pi.getDirection() + "");
			// With IsOdbcTypeCode true, a parameter's data type is passed through toOdbcType
			// before being written.
			valueset.set(p++, ((is_odbc_types) ? toOdbcType(pi.getDataType()) : pi.getDataType()) + "");
			valueset.set(p++, pi.getDataTypeName());
			valueset.set(p++, pi.getPrecision() + "");
			valueset.set(p++, pi.getLength() + "");
			valueset.set(p++, pi.getScale() + "");
			valueset.set(p++, pi.isNullable() + "");
			valueset.set(p++, pi.isRequired() + "");
			valueset.set(p++, StringUtils2.toBoolean(pi.getProperty("IsArray"), false) ? "true" : "false");
			valueset.set(p++, pi.getDescription());
			valueset.set(p++, pi.getOrdinal() + "");
			valueset.set(p++, pi.getProperty("values"));
			// SupportsStreams is true when either StreamInput or StreamOutput is true; a missing
			// property counts as false.
			boolean sstream = StringUtils2.toBoolean(pi.getProperty("StreamInput"), false) || StringUtils2.toBoolean(pi.getProperty("StreamOutput"), false);
			valueset.set(p++, sstream ? "true" : "false");
			valueset.set(p++, StringUtils2.toBoolean(pi.getProperty("IsPath"), false) ? "true" : "false");
			valueset.set(p++, pi.getProperty("default"));

			// Add custom parameter output variables to the set.
			addCustomValues(valueset, pi);

			// Create actual record.
			ret.add(new MessageWrapper(new ParameterMap("", new RowValues(false, rowInfo, valueset, null)), true));
		}

		return ret;
	}
}
