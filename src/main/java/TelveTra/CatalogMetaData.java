/*
 * Answers JDBC metadata calls. Each listing method calls read, which runs a SELECT on a system
 * table and returns every row as a map keyed by column name. The method then filters those rows by
 * the caller's patterns with like, places the values in the JDBC column order, and passes them to
 * result, which wraps them in a BaseResultSet over an in-memory plan. The support flags and limits
 * are fixed answers, apart from isReadOnly, getURL and getUserName, which read connection
 * properties.
 */
package TelveTra;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DatabaseMetaData of a connection: its catalogs, schemas, tables, columns, keys, indexes and
 * procedures as the system tables list them (each a ResultSet over the table's rows with the
 * columns JDBC names), the SQL types SqlTypeInfo sizes, and what the driver supports: reads and
 * writes of Parquet files in auto-commit mode, with no transactions.
 */
public class CatalogMetaData implements DatabaseMetaData
{
	/**
	 * Supplies the holder that runs the system-table queries and the properties; getConnection
	 * returns it.
	 */
	private final BaseConnection connection;

	public CatalogMetaData(BaseConnection connection)
	{
		this.connection = connection;
	}

	// ---- the system tables ----

	/**
	 * The rows of a system table, each by column name, for the names given (a name other than the
	 * catalog with a LIKE wildcard narrows nothing here; the rows are matched against it afterwards).
	 */
	private List<Map<String, Object>> read(String table, String... conditions) throws SQLException
	{
		// Pattern mode: a name holding % or _ is not sent as a condition, so each caller filters
		// those rows itself with like.
		return read(table, true, conditions);
	}

	/** The rows of a system table for the names given; where they are no patterns, each is an exact name. */
	private List<Map<String, Object>> read(String table, boolean patterns, String... conditions) throws SQLException
	{
		try
		{
			StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table);
			PlanOptions options = new PlanOptions();
			for (int i = 0; i < conditions.length; i += 2)
			{
				String value = conditions[i + 1];
				// A condition is sent only when its value is non-null and, in pattern mode, is the
				// catalog or has neither % nor _. E.g. schema "sales" adds SchemaName = ?, while
				// "sal%" adds nothing and the rows of every schema come back.
				if (value != null && (!patterns || "CatalogName".equals(conditions[i]) || value.indexOf('%') < 0 && value.indexOf('_') < 0))
				{
					// The first condition opens WHERE and each later one adds AND; options grows
					// in the same order as the ? marks, so they line up.
					sql.append(options.size() == 0 ? " WHERE " : " AND ").append(conditions[i]).append(" = ?");
					// Each value is bound as an unnamed VARCHAR parameter.
					options.add(new CallParameter(null, Types.VARCHAR, value));
				}
			}
			// The built text is parsed, and its select query becomes the row filter the table's
			// plan applies.
			RowFilter where = Statement2.fromSql(sql.toString()).getSelectQuery();
			// The system table is found by name and opened directly, with a plan context on the
			// connection's holder, the filter and the bound values.
			PlanNode plan = TableBase.find(table).open(new TablePlanContext(connection.getHolder(), null), where, options);
			ColumnInfo2[] columns = plan.getColumns();
			// A row of columns with a NumericScale also gets its DecimalDigits, as DecimalTypeInfo computes them from DataType and NumericScale.
			DecimalTypeInfo digits = new ArgumentList(columns).indexOf("NumericScale", null) < 0 ? null : new DecimalTypeInfo();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while (plan.next())
			{
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < columns.length; i++)
				{
					// The keys are the table's own column names, so the r.get lookups in the
					// callers depend on those exact names.
					row.put(columns[i].getName(), plan.getObject(i));
				}
				if (digits != null)
				{
					// DecimalDigits is computed from the plan's current row, so it must be read
					// before next moves on.
					row.put("DecimalDigits", digits.handle(null, plan));
				}
				rows.add(row);
			}
			plan.close();
			return rows;
		}
		catch (Exception e)
		{
			// Any failure, SQL or not, reaches the caller as an SQLException built by
			// BaseResultSet.
			throw BaseResultSet.toSqlException(e);
		}
	}

	/** Whether a value matches a LIKE pattern; a null pattern matches every value. */
	private static boolean like(String pattern, Object value)
	{
		// Applied after read, because read sends no condition for a name with a wildcard.
		return pattern == null || StringUtils2.matchesPattern(pattern, value == null ? null : value.toString());
	}

	/** A result set of the columns (name, java.sql.Types code alternately) and rows given. */
	private ResultSet result(Object[] columns, List<Object[]> rows) throws SQLException
	{
		// columns alternates names and type codes, so half its length is the column count. E.g. {
		// "TABLE_CAT", V } gives one VARCHAR column.
		ColumnInfo2[] infos = new ColumnInfo2[columns.length / 2];
		for (int i = 0; i < infos.length; i++)
		{
			int type = (Integer) columns[i * 2 + 1];
			// VARCHAR columns get size 255 and every other type size 10.
			infos[i] = new SystemColumn(null, i, (String) columns[i * 2], type, type == Types.VARCHAR ? 255 : 10, false);
		}
		// The rows become an in-memory plan over these columns, and the result set belongs to this
		// connection.
		return new BaseResultSet(new PlanBuilder(connection.getHolder(), null).withColumns(infos, rows).build(), connection);
	}

	private static int number(Object value, int fallback)
	{
		// A Number gives its int value, null gives the fallback, and any other value has its text
		// parsed with the fallback. E.g. "3" gives 3.
		return value instanceof Number ? ((Number) value).intValue() : value == null ? fallback : StringUtils2.toInt(value.toString(), fallback);
	}

	private static boolean flag(Object value)
	{
		// A Boolean is taken as it is, null gives false, and any other value has its text parsed
		// with false as the default.
		return value instanceof Boolean ? (Boolean) value : value != null && StringUtils2.toBoolean(value.toString(), false);
	}

	/**
	 * Short names for the java.sql.Types codes used by the column lists below.
	 */
	private static final int V = Types.VARCHAR;

	private static final int I = Types.INTEGER;

	private static final int S = Types.SMALLINT;

	public ResultSet getCatalogs() throws SQLException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> r : read("sys_catalogs"))
		{
			rows.add(new Object[] { r.get("CatalogName") });
		}
		return result(new Object[] { "TABLE_CAT", V }, rows);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		// read never treats the catalog as a pattern, so it is sent as an exact name;
		// schemaPattern is only applied here, with like.
		for (Map<String, Object> r : read("sys_schemas", "CatalogName", catalog))
		{
			// A null catalog or a null schemaPattern keeps every row.
			if ((catalog == null || catalog.equals(r.get("CatalogName"))) && like(schemaPattern, r.get("SchemaName")))
			{
				// JDBC orders these columns TABLE_SCHEM, then TABLE_CATALOG.
				rows.add(new Object[] { r.get("SchemaName"), r.get("CatalogName") });
			}
		}
		return result(new Object[] { "TABLE_SCHEM", V, "TABLE_CATALOG", V }, rows);
	}

	public ResultSet getSchemas() throws SQLException
	{
		return getSchemas(null, null);
	}

	public ResultSet getTableTypes() throws SQLException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		// TABLE and VIEW are the only table types listed.
		rows.add(new Object[] { "TABLE" });
		rows.add(new Object[] { "VIEW" });
		return result(new Object[] { "TABLE_TYPE", V }, rows);
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		// Names without wildcards are filtered by the query; names with wildcards are filtered
		// below with like.
		for (Map<String, Object> r : read("sys_tables", "CatalogName", catalog, "SchemaName", schemaPattern, "TableName", tableNamePattern))
		{
			if (like(schemaPattern, r.get("SchemaName")) && like(tableNamePattern, r.get("TableName"))
				&& (types == null || StringUtils2.indexOf(types, (String) r.get("TableType")) >= 0))
			{
				// The five columns JDBC defines for typed tables are left null.
				rows.add(new Object[] { r.get("CatalogName"), r.get("SchemaName"), r.get("TableName"), r.get("TableType"), r.get("Description"), null, null, null, null, null });
			}
		}
		return result(new Object[] { "TABLE_CAT", V, "TABLE_SCHEM", V, "TABLE_NAME", V, "TABLE_TYPE", V, "REMARKS", V, "TYPE_CAT", V, "TYPE_SCHEM", V,
			"TYPE_NAME", V, "SELF_REFERENCING_COL_NAME", V, "REF_GENERATION", V }, rows);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> r : read("sys_tablecolumns", "CatalogName", catalog, "SchemaName", schemaPattern, "TableName", tableNamePattern, "ColumnName", columnNamePattern))
		{
			if (like(schemaPattern, r.get("SchemaName")) && like(tableNamePattern, r.get("TableName")) && like(columnNamePattern, r.get("ColumnName")))
			{
				// IsNullable sets both NULLABLE and IS_NULLABLE.
				boolean nullable = flag(r.get("IsNullable"));
				// COLUMN_SIZE and CHAR_OCTET_LENGTH both take Length, DECIMAL_DIGITS takes the
				// value read added, and NUM_PREC_RADIX is 10. ORDINAL_POSITION is Ordinal plus one
				// because JDBC counts from 1, so an Ordinal of 0, or a missing one, gives 1.
				rows.add(new Object[] { r.get("CatalogName"), r.get("SchemaName"), r.get("TableName"), r.get("ColumnName"), r.get("DataType"), r.get("DataTypeName"),
					r.get("Length"), null, r.get("DecimalDigits"), 10, nullable ? columnNullable : columnNoNulls, r.get("Description"), null, null, null, r.get("Length"),
					number(r.get("Ordinal"), 0) + 1, nullable ? "YES" : "NO", null, null, null, null, flag(r.get("IsAutoIncrement")) ? "YES" : "NO",
					flag(r.get("IsGeneratedColumn")) ? "YES" : "NO" });
			}
		}
		return result(new Object[] { "TABLE_CAT", V, "TABLE_SCHEM", V, "TABLE_NAME", V, "COLUMN_NAME", V, "DATA_TYPE", I, "TYPE_NAME", V, "COLUMN_SIZE", I,
			"BUFFER_LENGTH", I, "DECIMAL_DIGITS", I, "NUM_PREC_RADIX", I, "NULLABLE", I, "REMARKS", V, "COLUMN_DEF", V, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I,
			"CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", V, "SCOPE_CATALOG", V, "SCOPE_SCHEMA", V, "SCOPE_TABLE", V, "SOURCE_DATA_TYPE", S,
			"IS_AUTOINCREMENT", V, "IS_GENERATEDCOLUMN", V }, rows);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		// Key columns are numbered from 1 in the order their rows arrive.
		int seq = 0;
		// Exact mode: each non-null argument is sent as an equality condition, even one holding %
		// or _.
		for (Map<String, Object> r : read("sys_tablecolumns", false, "CatalogName", catalog, "SchemaName", schema, "TableName", table))
		{
			if (flag(r.get("IsKey")))
			{
				// The key is named PK_ followed by the table name, e.g. PK_orders.
				rows.add(new Object[] { r.get("CatalogName"), r.get("SchemaName"), r.get("TableName"), r.get("ColumnName"), ++seq, "PK_" + r.get("TableName") });
			}
		}
		return result(new Object[] { "TABLE_CAT", V, "TABLE_SCHEM", V, "TABLE_NAME", V, "COLUMN_NAME", V, "KEY_SEQ", S, "PK_NAME", V }, rows);
	}

	/** The foreign keys a table holds (imported) or that reference it (exported). */
	private ResultSet keys(String catalog, String schema, String table, boolean exported) throws SQLException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		// Exported keys are looked up by the referenced table's columns, and imported keys by the
		// table's own columns.
		String prefix = exported ? "Referenced" : "";
		for (Map<String, Object> r : read("sys_foreignkeys", false, prefix + "CatalogName", catalog, prefix + "SchemaName", schema, prefix + "TableName", table,
			"ForeignKeyType", exported ? "FOREIGNKEY_TYPE_EXPORT" : "FOREIGNKEY_TYPE_IMPORT"))
		{
			// The referenced side fills the PKTABLE columns and the row's own table fills the
			// FKTABLE columns; DEFERRABILITY is always importedKeyNotDeferrable.
			rows.add(new Object[] { r.get("ReferencedCatalogName"), r.get("ReferencedSchemaName"), r.get("ReferencedTableName"), r.get("ReferencedColumnName"),
				r.get("CatalogName"), r.get("SchemaName"), r.get("TableName"), r.get("ColumnName"), r.get("KeySeq"), r.get("UpdateRule"), r.get("DeleteRule"),
				r.get("ForeignKeyName"), r.get("PrimaryKeyName"), importedKeyNotDeferrable });
		}
		return result(new Object[] { "PKTABLE_CAT", V, "PKTABLE_SCHEM", V, "PKTABLE_NAME", V, "PKCOLUMN_NAME", V, "FKTABLE_CAT", V, "FKTABLE_SCHEM", V,
			"FKTABLE_NAME", V, "FKCOLUMN_NAME", V, "KEY_SEQ", S, "UPDATE_RULE", S, "DELETE_RULE", S, "FK_NAME", V, "PK_NAME", V, "DEFERRABILITY", S }, rows);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		return keys(catalog, schema, table, false);
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		return keys(catalog, schema, table, true);
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		Map<String, Integer> positions = new HashMap<String, Integer>();
		for (Map<String, Object> r : read("sys_indexes", false, "CatalogName", catalog, "SchemaName", schema, "TableName", table))
		{
			// A primary index also counts as unique.
			boolean isUnique = flag(r.get("IsUnique")) || flag(r.get("IsPrimary"));
			// With unique set, rows of non-unique indexes are skipped.
			if (unique && !isUnique)
			{
				continue;
			}
			String index = (String) r.get("IndexName");
			// Counts the rows of each index name as they arrive, so an index's first column gets 1
			// and its next column 2.
			int position = positions.merge(index, 1, Integer::sum);
			String order = (String) r.get("SortOrder");
			// A SortOrder starting with D in either case gives D, any other gives A, and a missing
			// one gives null. E.g. "desc" gives D and "ASC" gives A.
			rows.add(new Object[] { r.get("CatalogName"), r.get("SchemaName"), r.get("TableName"), !isUnique, null, index, (int) tableIndexOther, position,
				r.get("ColumnName"), order == null ? null : order.toUpperCase().startsWith("D") ? "D" : "A", null, null, null });
		}
		return result(new Object[] { "TABLE_CAT", V, "TABLE_SCHEM", V, "TABLE_NAME", V, "NON_UNIQUE", Types.BOOLEAN, "INDEX_QUALIFIER", V, "INDEX_NAME", V,
			"TYPE", S, "ORDINAL_POSITION", S, "COLUMN_NAME", V, "ASC_OR_DESC", V, "CARDINALITY", Types.BIGINT, "PAGES", Types.BIGINT, "FILTER_CONDITION", V }, rows);
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> r : read("sys_procedures", "CatalogName", catalog, "SchemaName", schemaPattern, "ProcedureName", procedureNamePattern))
		{
			if (like(schemaPattern, r.get("SchemaName")) && like(procedureNamePattern, r.get("ProcedureName")))
			{
				// PROCEDURE_TYPE is always procedureReturnsResult, and SPECIFIC_NAME repeats the
				// procedure name.
				rows.add(new Object[] { r.get("CatalogName"), r.get("SchemaName"), r.get("ProcedureName"), null, null, null, r.get("Description"),
					(int) procedureReturnsResult, r.get("ProcedureName") });
			}
		}
		return result(new Object[] { "PROCEDURE_CAT", V, "PROCEDURE_SCHEM", V, "PROCEDURE_NAME", V, "RESERVED1", V, "RESERVED2", V, "RESERVED3", V,
			"REMARKS", V, "PROCEDURE_TYPE", S, "SPECIFIC_NAME", V }, rows);
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		// No ColumnName condition is sent, so columnNamePattern is applied only by like below.
		for (Map<String, Object> r : read("sys_procedureparameters", "CatalogName", catalog, "SchemaName", schemaPattern, "ProcedureName", procedureNamePattern))
		{
			if (like(schemaPattern, r.get("SchemaName")) && like(procedureNamePattern, r.get("ProcedureName")) && like(columnNamePattern, r.get("ColumnName")))
			{
				boolean nullable = flag(r.get("IsNullable"));
				// COLUMN_TYPE comes from Direction, with 1 when it is missing; RADIX is 10 and
				// COLUMN_DEF takes the parameter's Default.
				rows.add(new Object[] { r.get("CatalogName"), r.get("SchemaName"), r.get("ProcedureName"), r.get("ColumnName"), number(r.get("Direction"), 1),
					r.get("DataType"), r.get("DataTypeName"), r.get("NumericPrecision"), r.get("Length"), r.get("NumericScale"), 10,
					nullable ? (int) procedureNullable : (int) procedureNoNulls, r.get("Description"), r.get("Default"), null, null, r.get("Length"),
					r.get("Ordinal"), nullable ? "YES" : "NO", r.get("ProcedureName") });
			}
		}
		return result(new Object[] { "PROCEDURE_CAT", V, "PROCEDURE_SCHEM", V, "PROCEDURE_NAME", V, "COLUMN_NAME", V, "COLUMN_TYPE", S, "DATA_TYPE", I,
			"TYPE_NAME", V, "PRECISION", I, "LENGTH", I, "SCALE", S, "RADIX", S, "NULLABLE", S, "REMARKS", V, "COLUMN_DEF", V, "SQL_DATA_TYPE", I,
			"SQL_DATETIME_SUB", I, "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", V, "SPECIFIC_NAME", V }, rows);
	}

	/** The SQL types the driver's columns take, as SqlTypeInfo sizes them. */
	public ResultSet getTypeInfo() throws SQLException
	{
		// Type names, sizes and decimal digits come from the type metrics of the connection's
		// holder.
		SqlTypeInfo info = connection.getHolder().getTypeMetrics();
		int[] types = { Types.BIT, Types.TINYINT, Types.BIGINT, Types.VARBINARY, Types.VARCHAR, Types.DECIMAL, Types.INTEGER, Types.SMALLINT, Types.REAL,
			Types.DOUBLE, Types.BOOLEAN, Types.DATE, Types.TIME, Types.TIMESTAMP };
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int type : types)
		{
			boolean text = type == Types.VARCHAR;
			// VARCHAR and the date and time types take literals in single quotes.
			boolean quoted = text || type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
			// Only these types get radix 10 and are reported as signed; every other type is marked
			// unsigned.
			boolean numeric = type == Types.TINYINT || type == Types.BIGINT || type == Types.DECIMAL || type == Types.INTEGER || type == Types.SMALLINT
				|| type == Types.REAL || type == Types.DOUBLE;
			// Only VARCHAR is case sensitive and fully searchable, and the other types allow basic
			// predicates; MINIMUM_SCALE is 0 and MAXIMUM_SCALE is the type's decimal digits.
			rows.add(new Object[] { info.getTypeName(type), type, info.getColumnSize(type, -1, false), quoted ? "'" : null, quoted ? "'" : null,
				text ? "max length" : type == Types.DECIMAL ? "precision,scale" : null, (int) typeNullable, text, (int) (text ? typeSearchable : typePredBasic),
				!numeric, false, false, info.getTypeName(type), 0, info.getDecimalDigits(type), null, null, numeric ? 10 : null });
		}
		return result(new Object[] { "TYPE_NAME", V, "DATA_TYPE", I, "PRECISION", I, "LITERAL_PREFIX", V, "LITERAL_SUFFIX", V, "CREATE_PARAMS", V,
			"NULLABLE", S, "CASE_SENSITIVE", Types.BOOLEAN, "SEARCHABLE", S, "UNSIGNED_ATTRIBUTE", Types.BOOLEAN, "FIXED_PREC_SCALE", Types.BOOLEAN,
			"AUTO_INCREMENT", Types.BOOLEAN, "LOCAL_TYPE_NAME", V, "MINIMUM_SCALE", S, "MAXIMUM_SCALE", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I,
			"NUM_PREC_RADIX", I }, rows);
	}

	// ---- what the driver supports ----

	public boolean allProceduresAreCallable() throws SQLException
	{
		return true;
	}

	public boolean allTablesAreSelectable() throws SQLException
	{
		return true;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException
	{
		// With no transactions, auto-commit is the only mode, and its failure is reported as
		// leaving result sets open.
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException
	{
		// No transactions, so data definition neither commits one nor is ignored inside one.
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException
	{
		return false;
	}

	public boolean deletesAreDetected(int p0) throws SQLException
	{
		// Deletes, and likewise inserts and updates, are reported as never detected by result
		// sets, for any result set type.
		return false;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
	{
		return false;
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException
	{
		return false;
	}

	public ResultSet getAttributes(String p0, String p1, String p2, String p3) throws SQLException
	{
		// Metadata calls without a system table throw SQLFeatureNotSupportedException rather than
		// return an empty result.
		throw new SQLFeatureNotSupportedException("getAttributes is not supported.");
	}

	public ResultSet getBestRowIdentifier(String p0, String p1, String p2, int p3, boolean p4) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getBestRowIdentifier is not supported.");
	}

	public String getCatalogSeparator() throws SQLException
	{
		// A dot separates the catalog from the rest of a qualified name.
		return ".";
	}

	public String getCatalogTerm() throws SQLException
	{
		return "catalog";
	}

	public ResultSet getClientInfoProperties() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getClientInfoProperties is not supported.");
	}

	public ResultSet getColumnPrivileges(String p0, String p1, String p2, String p3) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getColumnPrivileges is not supported.");
	}

	public Connection getConnection() throws SQLException
	{
		return connection;
	}

	public ResultSet getCrossReference(String p0, String p1, String p2, String p3, String p4, String p5) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getCrossReference is not supported.");
	}

	public int getDatabaseMajorVersion() throws SQLException
	{
		// Version 1.0; getDatabaseProductVersion reports it as text.
		return 1;
	}

	public int getDatabaseMinorVersion() throws SQLException
	{
		return 0;
	}

	public String getDatabaseProductName() throws SQLException
	{
		return "Parquet";
	}

	public String getDatabaseProductVersion() throws SQLException
	{
		// Joins the two parts, giving "1.0".
		return getDatabaseMajorVersion() + "." + getDatabaseMinorVersion();
	}

	public int getDefaultTransactionIsolation() throws SQLException
	{
		// No transactions; supportsTransactionIsolationLevel agrees by accepting only this level.
		return Connection.TRANSACTION_NONE;
	}

	public int getDriverMajorVersion()
	{
		return 1;
	}

	public int getDriverMinorVersion()
	{
		return 0;
	}

	public String getDriverName() throws SQLException
	{
		return "Parquet JDBC driver";
	}

	public String getDriverVersion() throws SQLException
	{
		// Joins the driver's two parts, giving "1.0".
		return getDriverMajorVersion() + "." + getDriverMinorVersion();
	}

	public String getExtraNameCharacters() throws SQLException
	{
		// Characters allowed in unquoted names besides letters, digits and underscore.
		return "#@$";
	}

	public ResultSet getFunctionColumns(String p0, String p1, String p2, String p3) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getFunctionColumns is not supported.");
	}

	public ResultSet getFunctions(String p0, String p1, String p2) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getFunctions is not supported.");
	}

	public String getIdentifierQuoteString() throws SQLException
	{
		// Identifiers are quoted with double quotes.
		return "\"";
	}

	public int getJDBCMajorVersion() throws SQLException
	{
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException
	{
		return 2;
	}

	public int getMaxBinaryLiteralLength() throws SQLException
	{
		// Zero means no limit or an unknown one, as JDBC defines for these getMax calls.
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxCharLiteralLength() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInGroupBy() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInSelect() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException
	{
		return 0;
	}

	public int getMaxConnections() throws SQLException
	{
		return 0;
	}

	public int getMaxCursorNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxIndexLength() throws SQLException
	{
		return 0;
	}

	public long getMaxLogicalLobSize() throws SQLException
	{
		return 0;
	}

	public int getMaxProcedureNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxRowSize() throws SQLException
	{
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxStatementLength() throws SQLException
	{
		return 0;
	}

	public int getMaxStatements() throws SQLException
	{
		return 0;
	}

	public int getMaxTableNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxTablesInSelect() throws SQLException
	{
		return 0;
	}

	public int getMaxUserNameLength() throws SQLException
	{
		return 0;
	}

	/**
	 * No function names are listed, for this or the other function groups.
	 */
	public String getNumericFunctions() throws SQLException
	{
		return "";
	}

	public String getProcedureTerm() throws SQLException
	{
		return "procedure";
	}

	public ResultSet getPseudoColumns(String p0, String p1, String p2, String p3) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getPseudoColumns is not supported.");
	}

	public int getResultSetHoldability() throws SQLException
	{
		// Agrees with supportsResultSetHoldability, which accepts only this value.
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException
	{
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public String getSQLKeywords() throws SQLException
	{
		return "";
	}

	public int getSQLStateType() throws SQLException
	{
		// SQLSTATE codes are reported as following the SQL standard.
		return sqlStateSQL;
	}

	public String getSchemaTerm() throws SQLException
	{
		return "schema";
	}

	public String getSearchStringEscape() throws SQLException
	{
		// A backslash is reported as the escape for _ and % in pattern arguments.
		return "\\";
	}

	public String getStringFunctions() throws SQLException
	{
		return "";
	}

	public ResultSet getSuperTables(String p0, String p1, String p2) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getSuperTables is not supported.");
	}

	public ResultSet getSuperTypes(String p0, String p1, String p2) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getSuperTypes is not supported.");
	}

	public String getSystemFunctions() throws SQLException
	{
		return "";
	}

	public ResultSet getTablePrivileges(String p0, String p1, String p2) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getTablePrivileges is not supported.");
	}

	public String getTimeDateFunctions() throws SQLException
	{
		return "";
	}

	public ResultSet getUDTs(String p0, String p1, String p2, int[] p3) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getUDTs is not supported.");
	}

	public String getURL() throws SQLException
	{
		// Rebuilt from the URI property; a missing or empty URI gives "jdbc:parquet:URI=" with
		// nothing after it.
		return "jdbc:parquet:URI=" + StringUtils2.defaultIfEmpty(connection.getHolder().getProperty("URI"), "");
	}

	public String getUserName() throws SQLException
	{
		// The User property of the connection.
		return connection.getHolder().getProperty("User");
	}

	public ResultSet getVersionColumns(String p0, String p1, String p2) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getVersionColumns is not supported.");
	}

	public boolean insertsAreDetected(int p0) throws SQLException
	{
		return false;
	}

	public boolean isCatalogAtStart() throws SQLException
	{
		return false;
	}

	public boolean isReadOnly() throws SQLException
	{
		// The Readonly property, false when it is not set.
		return connection.getHolder().getBoolean("Readonly", false);
	}

	public boolean isWrapperFor(Class<?> p0) throws SQLException
	{
		// isWrapperFor and unwrap accept only types this object already is; nothing else is
		// wrapped.
		return p0.isInstance(this);
	}

	public boolean locatorsUpdateCopy() throws SQLException
	{
		return false;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException
	{
		return true;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException
	{
		return false;
	}

	public boolean nullsAreSortedAtStart() throws SQLException
	{
		return false;
	}

	public boolean nullsAreSortedHigh() throws SQLException
	{
		return false;
	}

	public boolean nullsAreSortedLow() throws SQLException
	{
		// Nulls sort low, before other values in ascending order, and the other three null-order
		// flags are false to agree.
		return true;
	}

	/**
	 * Changes by other connections, like the connection's own, are reported as invisible to open
	 * result sets, for any type.
	 */
	public boolean othersDeletesAreVisible(int p0) throws SQLException
	{
		return false;
	}

	public boolean othersInsertsAreVisible(int p0) throws SQLException
	{
		return false;
	}

	public boolean othersUpdatesAreVisible(int p0) throws SQLException
	{
		return false;
	}

	public boolean ownDeletesAreVisible(int p0) throws SQLException
	{
		return false;
	}

	public boolean ownInsertsAreVisible(int p0) throws SQLException
	{
		return false;
	}

	public boolean ownUpdatesAreVisible(int p0) throws SQLException
	{
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException
	{
		// Identifiers keep the case they are written in, quoted or not.
		// supportsMixedCaseIdentifiers reports false, so names are matched regardless of case.
		return true;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
	{
		return true;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException
	{
		// Only the ANSI-92 entry level is claimed, along with core and minimum grammar; full,
		// intermediate and extended grammar are not.
		return true;
	}

	public boolean supportsANSI92FullSQL() throws SQLException
	{
		return false;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException
	{
		return false;
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException
	{
		return false;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException
	{
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException
	{
		// Catalogs and schemas may qualify tables in queries and updates, but not in procedure
		// calls or index and privilege definitions; only schemas are allowed in table definitions.
		return true;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsColumnAliasing() throws SQLException
	{
		return true;
	}

	public boolean supportsConvert() throws SQLException
	{
		return false;
	}

	public boolean supportsConvert(int p0, int p1) throws SQLException
	{
		return false;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException
	{
		return true;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException
	{
		return false;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
	{
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException
	{
		return false;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException
	{
		return true;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException
	{
		return true;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException
	{
		return false;
	}

	public boolean supportsFullOuterJoins() throws SQLException
	{
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException
	{
		return false;
	}

	public boolean supportsGroupBy() throws SQLException
	{
		return true;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException
	{
		return true;
	}

	public boolean supportsGroupByUnrelated() throws SQLException
	{
		return true;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException
	{
		return false;
	}

	public boolean supportsLikeEscapeClause() throws SQLException
	{
		return true;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException
	{
		return true;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException
	{
		return true;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException
	{
		return false;
	}

	public boolean supportsMultipleResultSets() throws SQLException
	{
		return false;
	}

	public boolean supportsMultipleTransactions() throws SQLException
	{
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException
	{
		return false;
	}

	public boolean supportsNonNullableColumns() throws SQLException
	{
		return true;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException
	{
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException
	{
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException
	{
		return false;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException
	{
		return false;
	}

	public boolean supportsOrderByUnrelated() throws SQLException
	{
		return true;
	}

	public boolean supportsOuterJoins() throws SQLException
	{
		// Outer joins are reported, limited ones included, but full outer joins are not.
		return true;
	}

	public boolean supportsPositionedDelete() throws SQLException
	{
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException
	{
		return false;
	}

	public boolean supportsRefCursors() throws SQLException
	{
		return false;
	}

	public boolean supportsResultSetConcurrency(int p0, int p1) throws SQLException
	{
		// Only TYPE_FORWARD_ONLY with CONCUR_READ_ONLY gives true; any other type or concurrency
		// gives false.
		return p0 == ResultSet.TYPE_FORWARD_ONLY && p1 == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean supportsResultSetHoldability(int p0) throws SQLException
	{
		return p0 == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public boolean supportsResultSetType(int p0) throws SQLException
	{
		// Forward-only is the only result set type reported as supported.
		return p0 == ResultSet.TYPE_FORWARD_ONLY;
	}

	public boolean supportsSavepoints() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException
	{
		return true;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException
	{
		return true;
	}

	public boolean supportsSelectForUpdate() throws SQLException
	{
		return false;
	}

	public boolean supportsSharding() throws SQLException
	{
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException
	{
		return false;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
	{
		return false;
	}

	public boolean supportsStoredProcedures() throws SQLException
	{
		return true;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException
	{
		// Subqueries are reported in comparisons, EXISTS and IN, but not in quantified
		// comparisons.
		return true;
	}

	public boolean supportsSubqueriesInExists() throws SQLException
	{
		return true;
	}

	public boolean supportsSubqueriesInIns() throws SQLException
	{
		return true;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException
	{
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException
	{
		return true;
	}

	public boolean supportsTransactionIsolationLevel(int p0) throws SQLException
	{
		// Only TRANSACTION_NONE, the level getDefaultTransactionIsolation reports.
		return p0 == Connection.TRANSACTION_NONE;
	}

	public boolean supportsTransactions() throws SQLException
	{
		return false;
	}

	public boolean supportsUnion() throws SQLException
	{
		return true;
	}

	public boolean supportsUnionAll() throws SQLException
	{
		return true;
	}

	public <T> T unwrap(Class<T> p0) throws SQLException
	{
		// Returns this object when it is of the requested type; otherwise an SQLException names
		// that type.
		if (p0.isInstance(this))
		{
			return p0.cast(this);
		}
		throw new SQLException("The metadata is not a " + p0.getName() + ".");
	}

	public boolean updatesAreDetected(int p0) throws SQLException
	{
		return false;
	}

	public boolean usesLocalFilePerTable() throws SQLException
	{
		// Reported true together with usesLocalFiles: each table is declared to be a local file.
		return true;
	}

	public boolean usesLocalFiles() throws SQLException
	{
		return true;
	}
}
