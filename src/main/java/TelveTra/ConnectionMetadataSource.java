package TelveTra;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * What a connection knows of its catalog: the tables and their columns as the catalog scripts'
 * metadata operations list them (SYS_TABLES.RSD, SYS_TABLECOLUMNS.RSD), the foreign keys the
 * columns reference, the stored procedures (the procedure scripts, .RSB) with their parameters,
 * and the definitions of its connection properties. ConnectionHolder answers through it.
 */
class ConnectionMetadataSource
{
	private final ConnectionHolder connection;

	/** The connection's user defined views, listed as views. */
	private final UserDefinedViewContext views;

	ConnectionMetadataSource(ConnectionHolder connection)
	{
		this.connection = connection;
		// Each source gets its own view context.
		this.views = new UserDefinedViewContext(connection);
	}

	/** Whether a name given (null: any) is the catalog's or schema's own. */
	private static boolean accepts(String given, String own)
	{
		// A null name accepts anything; otherwise the names are compared ignoring case.
		return given == null || StringUtils2.equalsIgnoreCase(given, own);
	}

	// ---- catalogs and tables ----

	public CatalogInfo[] getCatalogs()
	{
		TelveTra.Record row = new TelveTra.Record();
		row.set("CatalogName", connection.getCatalog());
		return new CatalogInfo[] { new CatalogInfo(row) };
	}

	/**
	 * The tables the listing gives and the user defined views (TableType VIEW), of the catalog,
	 * schema and table name given (null: any), of the types given (null: any); with properties
	 * loaded a table's Location is its file.
	 */
	public ListedTable[] getTables(String catalog, String schema, String table, String[] types, ListOptions options) throws Exception
	{
		List<ListedTable> tables = new ArrayList<ListedTable>();
		// A catalog or schema that is not the connection's lists nothing, and the script is not
		// run.
		if (!accepts(catalog, connection.getCatalog()) || !accepts(schema, connection.getSchema()))
		{
			return new ListedTable[0];
		}
		ParameterMap input = new ParameterMap("_input");
		if (table != null)
		{
			input.put("TableName", table);
		}
		List<TelveTra.Record> listed = new ArrayList<TelveTra.Record>();
		// The listing script runs unless the options ask for views only or leave tables out; views
		// are added in every case.
		if (options == null || (!options.viewsOnly && options.includeTables))
		{
			listed.addAll(ScriptRunner.run(connection, new StateStore(), "SYS_TABLES.RSD", "GET", input, null));
		}
		// Each name getColumnNames(null) returns is listed as a VIEW, then filtered by name below
		// like the script's rows.
		for (String view : views.getColumnNames(null))
		{
			TelveTra.Record row = new TelveTra.Record();
			row.set("TableName", view);
			row.set("TableType", "VIEW");
			listed.add(row);
		}
		for (TelveTra.Record row : listed)
		{
			if (table != null && !StringUtils2.equalsIgnoreCase(table, row.get("TableName")))
			{
				continue;
			}
			// A row's own BaseCatalogName and BaseSchemaName win over the connection's.
			row.set("CatalogName", StringUtils2.coalesce(row.get("BaseCatalogName"), connection.getCatalog()));
			row.set("SchemaName", StringUtils2.coalesce(row.get("BaseSchemaName"), connection.getSchema()));
			// Rows with no TableType count as TABLE, for the types filter too.
			row.set("TableType", StringUtils2.defaultIfEmpty(row.get("TableType"), "TABLE"));
			if (options != null && options.loadProperties)
			{
				// Location is copied from other:uri only when properties are asked for.
				row.set("Location", row.get("other:uri"));
			}
			ListedTable t = new ListedTable(row);
			// A null types array keeps every type.
			if (types == null || StringUtils2.indexOf(types, row.get("TableType")) >= 0)
			{
				tables.add(t);
			}
		}
		// Null options sort too; the sort ignores case.
		if (options == null || options.sortTables)
		{
			tables.sort(Comparator.comparing((ListedTable t) -> t.getProperty("TableName"), String.CASE_INSENSITIVE_ORDER));
		}
		return tables.toArray(new ListedTable[0]);
	}

	// ---- columns and keys ----

	/** The columns of the tables given (null: every table), of a column name (null: every column). */
	public List<ColumnMetadata> getColumns(String catalog, String schema, String table, String column, ColumnQueryOptions options) throws Exception
	{
		List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
		if (options != null && !options.includeTableColumns)
		{
			return columns;
		}
		// With null options this lists both tables and views, sorted by name.
		for (ListedTable t : getTables(catalog, schema, table, null, null))
		{
			ParameterMap input = new ParameterMap("_input");
			input.put("TableName", t.getProperty("TableName"));
			// Starts at 0 for each table and advances for every listed column, kept or not, so a
			// column keeps its place in the full listing.
			int ordinal = 0;
			// A view whose context gives no columns (null) falls back to the columns script.
			FieldDefinition[] view = "VIEW".equals(t.getProperty("TableType")) ? views.getColumns(t.getProperty("CatalogName"), t.getProperty("SchemaName"), t.getProperty("TableName")) : null;
			for (Object listed : view != null ? Arrays.asList(view) : ScriptRunner.run(connection, new StateStore(), "SYS_TABLECOLUMNS.RSD", "GET", input, null))
			{
				ColumnMetadata c = listed instanceof TelveTra.Record ? new ColumnMetadata((TelveTra.Record) listed, t.getProperty("CatalogName"), t.getProperty("SchemaName"), t.getProperty("TableName"), ordinal++)
					: new ColumnMetadata((ColumnInfo2) listed, ordinal++);
				// Columns whose other:extension is api_call are left out unless showApiCall is
				// set, and hidden ones unless includeHidden is set; null options keep every
				// column.
				if ((column == null || StringUtils2.equalsIgnoreCase(column, c.getColumnName()))
					&& (options == null || options.includeHidden || !c.isHidden())
					&& (options == null || options.showApiCall || !"api_call".equalsIgnoreCase(c.getAttribute("other:extension"))))
				{
					columns.add(c);
				}
			}
		}
		return columns;
	}

	/**
	 * The foreign keys of a table (kind 1: the keys it holds, imported) or those that reference
	 * it (kind 2: exported), from the columns whose listing names a referenced column
	 * ("Table.Column").
	 */
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int kind) throws Exception
	{
		List<ForeignKeyInfo> keys = new ArrayList<ForeignKeyInfo>();
		Hashtable<String, Integer> sequence = new Hashtable<String, Integer>();
		// For exported keys every table's columns are read, because the referencing columns may
		// sit in any table.
		for (ColumnMetadata c : getColumns(catalog, schema, kind == 2 ? null : table, null, null))
		{
			String reference = c.getKeyReference();
			// With lastIndexOf, Orders.CustomerId gives table Orders and column CustomerId, and
			// a.b.c gives table a.b. A column with no reference, no dot or a leading dot is
			// skipped.
			int dot = reference == null ? -1 : reference.lastIndexOf('.');
			if (dot <= 0)
			{
				continue;
			}
			String referencedTable = reference.substring(0, dot);
			if (kind == 2 && table != null && !StringUtils2.equalsIgnoreCase(table, referencedTable))
			{
				continue;
			}
			// There is one key for each pair of referencing and referenced table; KeySeq counts
			// its columns from 1. For example, two Lines columns that reference Orders give
			// FK_Lines_Orders with KeySeq 1 and 2.
			String keyName = "FK_" + c.getTableName() + "_" + referencedTable;
			Integer seq = sequence.get(keyName);
			sequence.put(keyName, seq = seq == null ? 1 : seq + 1);
			TelveTra.Record row = new TelveTra.Record();
			row.set("CatalogName", c.getCatalogName());
			row.set("SchemaName", c.getSchemaName());
			row.set("TableName", c.getTableName());
			row.set("ColumnName", c.getColumnName());
			row.set("PrimaryKeyName", "PK_" + referencedTable);
			row.set("ForeignKeyName", keyName);
			// The referenced table is taken to share the column's catalog and schema.
			row.set("ReferencedCatalogName", c.getCatalogName());
			row.set("ReferencedSchemaName", c.getSchemaName());
			row.set("ReferencedTableName", referencedTable);
			row.set("ReferencedColumnName", reference.substring(dot + 1));
			row.set("KeySeq", String.valueOf(seq));
			keys.add(new ForeignKeyInfo(row));
		}
		return keys.toArray(new ForeignKeyInfo[0]);
	}

	// ---- procedures ----

	/** The info of each procedure script that is not hidden, by procedure name. */
	private List<DataInfo> procedureInfos(String name, boolean pattern) throws ProcessingException
	{
		ScriptCatalog catalog = ScriptCatalog.defaultInstance();
		List<DataInfo> infos = new ArrayList<DataInfo>();
		String[] scripts = catalog.listScriptNames();
		// Sorted so that procedures and their parameters come in a stable order.
		Arrays.sort(scripts);
		for (String script : scripts)
		{
			// Only procedure scripts are read; the suffix check is case-sensitive.
			if (!script.endsWith(".RSB"))
			{
				continue;
			}
			// Every .RSB script is loaded on each call to read its info.
			DataInfo info = ((ScriptOperation) ElementUtils.load(script, catalog.getScript(script)).handler).getInfo();
			if (info == null || StringUtils2.toBoolean(info.getAttribute("other:ishidden"), false))
			{
				continue;
			}
			// With a search pattern the name is a LIKE pattern; otherwise it must match exactly,
			// ignoring case.
			if (name == null || (pattern ? StringUtils2.matchesPattern(name, info.name) : StringUtils2.equalsIgnoreCase(name, info.name)))
			{
				infos.add(info);
			}
		}
		return infos;
	}

	/** The stored procedures of a name (null: every one; with a search pattern, a LIKE pattern). */
	public ProcedureInfo[] listProcedures(String catalog, String schema, String name, ProcedureQuery query) throws Exception
	{
		List<ProcedureInfo> procedures = new ArrayList<ProcedureInfo>();
		// A query that excludes system procedures gets none.
		if (!accepts(catalog, connection.getCatalog()) || !accepts(schema, connection.getSchema()) || (query != null && !query.includeSystem))
		{
			return new ProcedureInfo[0];
		}
		for (DataInfo info : procedureInfos(name, query != null && query.useSearchPattern))
		{
			TelveTra.Record row = new TelveTra.Record();
			row.set("CatalogName", connection.getCatalog());
			row.set("SchemaName", connection.getSchema());
			row.set("ProcedureName", info.name);
			row.set("Description", info.getAttribute("description"));
			row.set("ProcedureType", "STORED PROCEDURE");
			procedures.add(new ProcedureInfo(row));
		}
		if (query == null || query.sortResults)
		{
			procedures.sort(Comparator.comparing(ProcedureInfo::getName, String.CASE_INSENSITIVE_ORDER));
		}
		return procedures.toArray(new ProcedureInfo[0]);
	}

	/**
	 * The parameters of the stored procedures of a name (null: every one): the inputs their
	 * scripts declare, in order. A name ending in '#' takes several values (an array).
	 */
	public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure, ProcedureReadOptions options) throws Exception
	{
		List<ProcedureParameter> parameters = new ArrayList<ProcedureParameter>();
		if (!accepts(catalog, connection.getCatalog()) || !accepts(schema, connection.getSchema()) || (options != null && !options.includeParameters))
		{
			return new ProcedureParameter[0];
		}
		for (DataInfo info : procedureInfos(procedure, false))
		{
			// Counts from 1 for each procedure, over kept inputs only; skipped inputs take no
			// number.
			int ordinal = 0;
			for (Hashtable<String, String> input : info.getInputs())
			{
				String name = input.get("name");
				// Inputs with no name and the * input are not parameters.
				if (name == null || name.equals("*"))
				{
					continue;
				}
				// Example: ids# gives ColumnName ids and IsArray true.
				boolean array = name.endsWith("#");
				// xs:type wins over type; where neither is given, the type is string.
				String typeName = StringUtils2.defaultIfEmpty(StringUtils2.coalesce(input.get("xs:type"), input.get("type")), "string");
				int type = ColumnMetadata.sqlTypeOf(typeName);
				TelveTra.Record row = new TelveTra.Record();
				row.set("CatalogName", connection.getCatalog());
				row.set("SchemaName", connection.getSchema());
				row.set("ProcedureName", info.name);
				row.set("ColumnName", array ? name.substring(0, name.length() - 1) : name);
				// Every parameter is reported as an input.
				row.set("Direction", "1");
				row.set("DataType", String.valueOf(type));
				row.set("DataTypeName", typeName);
				// VARCHAR parameters report length 2000, all others 0.
				row.set("Length", type == Types.VARCHAR ? "2000" : "0");
				row.set("IsRequired", String.valueOf(StringUtils2.toBoolean(input.get("required"), false)));
				row.set("IsArray", String.valueOf(array));
				row.set("Ordinal", String.valueOf(++ordinal));
				if (options == null || options.includeDefinitions)
				{
					row.set("Description", StringUtils2.coalesce(input.get("desc"), input.get("description")));
					row.set("values", input.get("values"));
					row.set("default", input.get("default"));
				}
				parameters.add(new ProcedureParameter(row));
			}
		}
		return parameters.toArray(new ProcedureParameter[0]);
	}

	// ---- connection properties ----

	/** Whether a property is kept out of the property listings. */
	public boolean isHidden(String name)
	{
		// Names that PropertyHeaders.find does not know are never hidden, passwords or sensitive.
		String[] h = PropertyHeaders.find(name);
		return h != null && h[16].equals("hidden");
	}

	/** Whether a property holds a password. */
	public boolean isPassword(String name)
	{
		String[] h = PropertyHeaders.find(name);
		return h != null && (h[2].equals("password") || h[9].equals("PASSWORD"));
	}

	/** Whether a property holds a secret (a key or a token) that is not shown. */
	public boolean isSensitive(String name)
	{
		String[] h = PropertyHeaders.find(name);
		return h != null && h[9].equals("SENSITIVE");
	}

	/**
	 * Whether the source narrows a listing by the filter of a name (as "Columns": one catalog,
	 * schema and table at a time): so where the SupportedFilters option lists it.
	 */
	public boolean isFilterSupported(String filter)
	{
		String[] filters = connection.getList("SupportedFilters");
		// A null list means no filter is supported.
		return filters != null && StringUtils2.indexOf(filters, filter) >= 0;
	}

	/** The sizes of the SQL types as this connection reports them. */
	public SqlTypeInfo getTypeMetrics()
	{
		return new SqlTypeInfo(connection);
	}
}
