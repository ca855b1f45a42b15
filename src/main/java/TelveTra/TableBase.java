package TelveTra;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

/**
 * A system table: its columns, set up once by {@link #defineColumns()}, and its rows, listed by
 * {@link #getRows} for the conditions of a query's WHERE (the values a table can narrow its
 * listing by: {@code Name = 'x'}, {@code Name = ?}, {@code Name IN (...)}, {@code Name LIKE 'p%'}).
 * The engine applies the whole WHERE to the rows afterwards.
 */
public abstract class TableBase
{
	/** The system tables: the name each answers under (lower case), and its class. */
	private static final String[][] TABLES = { { "sys_catalogs", "SysCatalogsTable" }, { "sys_schemas", "SysSchemasTable" },
		{ "sys_tables", "SysTablesTable" }, { "sys_tablecolumns", "SysTableColumnsTable" }, { "sys_procedures", "ProceduresTable" },
		{ "sys_procedureparameters", "ProcedureParametersTable" }, { "sys_connection_props", "ConnectionPropsTable" },
		{ "sys_foreignkeys", "ForeignKeysMetadata" }, { "sys_querystats", "QueryStatsTable" }, { "sys_schema_files", "SchemaFilesTable" },
		{ "sys_indexes", "SysIndexesTable" } };

	protected final String name;

	protected ColumnInfo2[] columns;

	/** The number of fixed columns, under the names the tables give it. */
	protected int columnCount;

	protected int fixedColumnCount;

	protected int fixedCount;

	/** The custom columns a table adds after its fixed ones, under the names the tables give them. */
	protected ExtraColumn[] extraColumns;

	protected ExtraColumn[] customColumns;

	protected ExtraColumn[] customParams;

	protected ExtraColumn[] extraFields;

	/** The table's columns as its rows are built with, under the names the tables give them. */
	protected ColumnInfo2[] schema;

	protected ColumnInfo2[] rowSchema;

	protected ColumnInfo2[] metaInfo;

	protected ColumnInfo2[] rowInfo;

	protected ColumnInfo2[] metadata;

	protected ColumnInfo2[] tableId;

	/** The custom columns, as the setup asked for them. */
	private ExtraColumn[] custom = new ExtraColumn[0];

	private boolean defined;

	protected TableBase(String name)
	{
		this.name = name;
	}

	/**
	 * A fresh table for a system-table name (case ignored), or null where there is none (or its
	 * class is not in the build).
	 */
	public static TableBase find(String name)
	{
		for (String[] table : TABLES)
		{
			// A null name is compared as "", which matches no table; surrounding spaces are
			// ignored.
			if (table[0].equalsIgnoreCase(name == null ? "" : name.trim()))
			{
				try
				{
					// The class is found by name in this package, so renaming or moving one makes
					// find return null for its table.
					return (TableBase) Class.forName(TableBase.class.getPackage().getName() + "." + table[1]).getDeclaredConstructor().newInstance();
				}
				catch (ClassNotFoundException e)
				{
					return null;
				}
				catch (ReflectiveOperationException e)
				{
					// A constructor's own exception arrives as the cause of
					// InvocationTargetException; it is unwrapped so its message is reported.
					Throwable cause = e.getCause() == null ? e : e.getCause();
					throw new IllegalStateException(StringUtils2.messageOf(cause), cause);
				}
			}
		}
		return null;
	}

	public String getName()
	{
		return name;
	}

	/** The table's columns, set up on first use. */
	public ColumnInfo2[] getColumns() throws Exception
	{
		if (!defined)
		{
			// The flag is set before the call, so a nested getColumns during setup does not
			// recurse, and a failed setup is not retried.
			defined = true;
			defineColumns();
		}
		return columns;
	}

	/**
	 * Finishes the columns a table has set up: adds the custom ones after the fixed ones and
	 * keeps the columns its rows are built with. A table sets its columns, then calls this.
	 */
	protected void defineColumns() throws Exception
	{
		for (int i = 0; i < custom.length; i++)
		{
			// Custom columns take the last slots: with 6 columns and 2 custom ones, indexes 4 and
			// 5.
			int at = columns.length - custom.length + i;
			// Only empty slots are filled, so a column the table set there itself is kept.
			if (columns[at] == null)
			{
				columns[at] = stringColumn(at, custom[i].name, 2000);
			}
		}
		// Every one of these names refers to the same array.
		schema = rowSchema = metaInfo = rowInfo = metadata = tableId = columns;
	}

	/** The rows for the conditions of a query, each a Record of the table's columns. */
	protected abstract List<Record> getRows(PlanContext context, RowFilter where, PlanOptions options) throws Exception;

	/** The table's rows, each value typed as its column says. */
	public PlanNode open(PlanContext context, RowFilter where, PlanOptions options) throws Exception
	{
		ColumnInfo2[] cols = getColumns();
		List<Object[]> rows = new ArrayList<Object[]>();
		// Null options are replaced, so parameter lookups in valueOf always have a list to read.
		for (Record record : getRows(context, where, options == null ? new PlanOptions() : options))
		{
			Object[] row = new Object[cols.length];
			for (int i = 0; i < cols.length; i++)
			{
				// Values are looked up by column name, so a table's records must use the column
				// names.
				row[i] = typed(record.get(cols[i].getName()), cols[i].getDataType());
			}
			rows.add(row);
		}
		return new PlanBuilder(context == null ? null : context.getConnection(), null).withColumns(cols, rows).build();
	}

	/** A row's text value as a column's SQL type says. */
	static Object typed(String text, int type)
	{
		// Blank text is null for every type but VARCHAR, which keeps "" and spaces; other
		// non-numeric text still throws NumberFormatException.
		if (text == null || (text.trim().length() == 0 && type != Types.VARCHAR))
		{
			return null;
		}
		switch (type)
		{
			case Types.INTEGER:
				return Integer.valueOf(text.trim());
			case Types.BIGINT:
				return Long.valueOf(text.trim());
			case Types.BOOLEAN:
				return Boolean.valueOf(StringUtils2.toBoolean(text.trim(), false));
			case Types.TIMESTAMP:
				return DateValue.parse(text.trim());
			default:
				return text;
		}
	}

	// ---- columns ----

	protected ColumnInfo2 stringColumn(int index, String column, int length)
	{
		return new SystemColumn(name, index, column, Types.VARCHAR, length, false);
	}

	protected ColumnInfo2 createColumn(int index, String column, int length)
	{
		return stringColumn(index, column, length);
	}

	protected ColumnInfo2 defineColumn(int index, String column, int length)
	{
		return stringColumn(index, column, length);
	}

	/** A string column that takes a value from the query and gives none per row. */
	protected ColumnInfo2 inputColumn(int index, String column, int length)
	{
		return new SystemColumn(name, index, column, Types.VARCHAR, length, true);
	}

	protected ColumnInfo2 intColumn(int index, String column)
	{
		return new SystemColumn(name, index, column, Types.INTEGER, 10, false);
	}

	protected ColumnInfo2 createColumn(int index, String column)
	{
		return intColumn(index, column);
	}

	protected ColumnInfo2 numberColumn(int index, String column)
	{
		return new SystemColumn(name, index, column, Types.BIGINT, 19, false);
	}

	protected ColumnInfo2 booleanColumn(int index, String column)
	{
		return new SystemColumn(name, index, column, Types.BOOLEAN, 1, false);
	}

	protected ColumnInfo2 boolColumn(int index, String column)
	{
		return booleanColumn(index, column);
	}

	/** A boolean column; a pseudo one takes a value from the query and gives none per row. */
	protected ColumnInfo2 flagColumn(int index, String column, boolean pseudo)
	{
		return new SystemColumn(name, index, column, Types.BOOLEAN, 1, pseudo);
	}

	protected ColumnInfo2 intPseudoColumn(int index, String column, boolean pseudo)
	{
		return new SystemColumn(name, index, column, Types.INTEGER, 10, pseudo);
	}

	protected ColumnInfo2 dateTimeColumn(int index, String column)
	{
		return new SystemColumn(name, index, column, Types.TIMESTAMP, 23, false);
	}

	/**
	 * The custom columns an engine option names (a comma-separated list of names), whose values
	 * come from the property of that name of each listed item.
	 */
	protected ExtraColumn[] getCustomColumns(String option)
	{
		String[] names = ProcedureMap.settings.getList(option);
		// With no list configured there are no custom columns; each call replaces the previous
		// set.
		custom = new ExtraColumn[names == null ? 0 : names.length];
		for (int i = 0; i < custom.length; i++)
		{
			custom[i] = new ExtraColumn(names[i]);
		}
		return custom;
	}

	protected ExtraColumn[] getCustomizedColumns(String option)
	{
		return getCustomColumns(option);
	}

	protected ExtraColumn[] loadColumns(String option)
	{
		return getCustomColumns(option);
	}

	protected ExtraColumn[] getCustomParameters(String option)
	{
		return getCustomColumns(option);
	}

	/** Sets the custom columns of a row from the properties of the item it lists. */
	private void fill(Vector row, Function<String, String> property)
	{
		for (int i = 0; i < custom.length; i++)
		{
			// Custom values go at the end of the row: with 8 values and 3 custom ones, indexes 5
			// to 7. The row must already be full length, or Vector.set throws.
			row.set(row.size() - custom.length + i, property.apply(custom[i].name));
		}
	}

	protected void fillCustomColumns(Vector row, ResourceInfo item)
	{
		fill(row, item::getProperty);
	}

	protected void fillCustomColumns(Vector row, ColumnInfo2 item)
	{
		fill(row, item::getProperty);
	}

	protected void fillExtra(Vector row, ResourceInfo item)
	{
		fillCustomColumns(row, item);
	}

	protected void addCustomValues(Vector row, ResourceInfo item)
	{
		fillCustomColumns(row, item);
	}

	protected void addExtraValues(Vector row, ResourceInfo item)
	{
		fillCustomColumns(row, item);
	}

	// ---- the conditions of the WHERE ----

	/** What the WHERE says of a column: the value it must equal, or the LIKE pattern it must match. */
	static class Filter
	{
		public String value;

		public String pattern;
	}

	/** A column's condition with the name to list by: the value it must equal, if any. */
	static class FilterValue extends Filter
	{
		public String name;
	}

	/** The condition the WHERE puts on a column through its top-level ANDs. */
	protected FilterValue getFilter(RowFilter filter, String column, PlanOptions options)
	{
		FilterValue result = new FilterValue();
		// Only conditions joined by AND at the top are looked at; a column compared under OR gives
		// no value here.
		for (ComparisonNode c : conditions(filter == null ? null : filter.getWhere(), column))
		{
			ChildNode other = isColumn(c.left(), column) ? c.right() : c.left();
			// Only the first equality is kept; later ones on the same column are ignored.
			if (c.operator() == Operator.EQ && result.value == null)
			{
				result.value = result.name = valueOf(other, options);
			}
			else if (c.operator() == Operator.LIKE && result.pattern == null && isColumn(c.left(), column))
			{
				result.pattern = valueOf(other, options);
			}
		}
		return result;
	}

	/** The value the WHERE says a column equals, or null. */
	protected String getFilterValue(ScopeBody filter, String column, PlanOptions options)
	{
		// Anything but a query body gives null, meaning no limit.
		return filter instanceof RowFilter ? getFilter((RowFilter) filter, column, options).value : null;
	}

	protected String filterValue(RowFilter filter, String column, PlanOptions options)
	{
		return getFilterValue(filter, column, options);
	}

	protected String scopeValue(RowFilter filter, String column, PlanOptions options)
	{
		return getFilterValue(filter, column, options);
	}

	protected String getRestriction(RowFilter filter, String column, PlanOptions options)
	{
		return getFilterValue(filter, column, options);
	}

	protected String getFilterText(RowFilter filter, String column, PlanOptions options)
	{
		return getFilterValue(filter, column, options);
	}

	/**
	 * The values the WHERE allows a column: those of an equality or an IN list, or of equalities
	 * joined by OR; null where it does not limit the column to values.
	 */
	protected String[] getFilterValues(ScopeBody filter, String column, PlanOptions options)
	{
		RefNode where = filter instanceof RowFilter ? ((RowFilter) filter).getWhere() : null;
		List<String> values = null;
		// The first top-level condition that limits the column wins; the engine applies the rest
		// of the WHERE later.
		for (ChildNode node : conjuncts(where))
		{
			List<String> found = valuesOf(node, column, options);
			if (found != null)
			{
				values = found;
				break;
			}
		}
		return values == null ? null : values.toArray(new String[0]);
	}

	/** The values one condition allows a column, or null where it does not limit it to values. */
	private List<String> valuesOf(ChildNode node, String column, PlanOptions options)
	{
		// Both sides of an OR must limit the column: Name = 'a' OR Name = 'b' gives [a, b], while
		// Name = 'a' OR x = 1 gives null.
		if (node instanceof LogicalNode && !((LogicalNode) node).isAnd())
		{
			List<String> left = valuesOf(((LogicalNode) node).left(), column, options);
			List<String> right = valuesOf(((LogicalNode) node).right(), column, options);
			if (left == null || right == null)
			{
				return null;
			}
			// The list is new on each call, so appending to it changes no other list; duplicates
			// are kept.
			left.addAll(right);
			return left;
		}
		if (!(node instanceof ComparisonNode))
		{
			return null;
		}
		ComparisonNode c = (ComparisonNode) node;
		List<String> values = new ArrayList<String>();
		// The column may be on either side; a side that is not a literal or parameter adds a null
		// value.
		if (c.operator() == Operator.EQ && (isColumn(c.left(), column) || isColumn(c.right(), column)))
		{
			values.add(valueOf(isColumn(c.left(), column) ? c.right() : c.left(), options));
			return values;
		}
		// IN counts only with the column on the left and a literal list on the right.
		if (c.operator() == Operator.IN && isColumn(c.left(), column) && c.right() instanceof ValueList)
		{
			for (ChildNode value : ((ValueList) c.right()).getValues())
			{
				values.add(valueOf(value, options));
			}
			return values;
		}
		return null;
	}

	/** The conditions joined by AND at the top of a WHERE. */
	private static List<ChildNode> conjuncts(ChildNode where)
	{
		List<ChildNode> list = new ArrayList<ChildNode>();
		if (where instanceof LogicalNode && ((LogicalNode) where).isAnd())
		{
			list.addAll(conjuncts(((LogicalNode) where).left()));
			list.addAll(conjuncts(((LogicalNode) where).right()));
		}
		else if (where != null)
		{
			list.add(where);
		}
		return list;
	}

	/** The top-level comparisons of a column with a value. */
	private static List<ComparisonNode> conditions(ChildNode where, String column)
	{
		List<ComparisonNode> list = new ArrayList<ComparisonNode>();
		for (ChildNode node : conjuncts(where))
		{
			if (node instanceof ComparisonNode)
			{
				ComparisonNode c = (ComparisonNode) node;
				// The column must be on one side and a literal or parameter on the other;
				// column-to-column comparisons are skipped.
				if (c.right() != null && (isColumn(c.left(), column) ? isValue(c.right()) : isColumn(c.right(), column) && isValue(c.left())))
				{
					list.add(c);
				}
			}
		}
		return list;
	}

	private static boolean isColumn(ChildNode node, String column)
	{
		return node instanceof NameItem && StringUtils2.equalsIgnoreCase(((NameItem) node).getName(), column);
	}

	private static boolean isValue(ChildNode node)
	{
		return node instanceof LiteralNode || node instanceof ParameterNode;
	}

	/** The text of a literal, or of the bound value of a parameter (by name, else by position). */
	private static String valueOf(ChildNode node, PlanOptions options)
	{
		if (node instanceof LiteralNode)
		{
			return ((LiteralNode) node).getValue().getText();
		}
		if (node instanceof ParameterNode)
		{
			ParameterNode p = (ParameterNode) node;
			// A named parameter is looked up by name; "?" counts as unnamed and falls back to its
			// position.
			CallParameter bound = p.getName() != null && !p.getName().equals("?") ? options.get(p.getName()) : null;
			if (bound == null && p.getIndex() >= 1 && p.getIndex() <= options.size())
			{
				// Positions are 1-based: parameter 1 is options.get(0).
				bound = options.get(p.getIndex() - 1);
			}
			// An unbound parameter or a null value gives null, the same as no value.
			return bound == null || bound.getValue() == null ? null : String.valueOf(bound.getValue());
		}
		return null;
	}

	// ---- listing helpers ----

	/** Each catalog, schema and table combination to look up; a null list stands for any. */
	protected List buildPaths(String[] catalogs, String[] schemas, String[] tables)
	{
		List<String[]> paths = new ArrayList<String[]>();
		// A null list stands for one null entry: catalogs {a, b}, schemas null and tables {t} give
		// 2 paths.
		for (String catalog : catalogs == null ? new String[] { null } : catalogs)
		{
			for (String schemaName : schemas == null ? new String[] { null } : schemas)
			{
				for (String table : tables == null ? new String[] { null } : tables)
				{
					paths.add(new String[] { catalog, schemaName, table });
				}
			}
		}
		return paths;
	}

	/**
	 * Whether a listing error ends the query: so for a statement of its own; a statement nested
	 * in another (the table read for it) goes on with what it has.
	 */
	protected boolean isFatal(PlanContext context, Exception error)
	{
		// A null context counts as a statement of its own.
		return context == null || context.getParent() == null;
	}

	protected boolean shouldRethrow(PlanContext context, Exception error)
	{
		return isFatal(context, error);
	}

	protected boolean shouldThrow(PlanContext context, Exception error)
	{
		return isFatal(context, error);
	}

	/** The ODBC code of a java.sql.Types code where the two differ. */
	protected static int toOdbcType(int type)
	{
		switch (type)
		{
			case Types.BOOLEAN:
				return Types.BIT;
			case Types.NCHAR:
				return -8;
			case Types.LONGNVARCHAR:
				return -10;
			default:
				return type;
		}
	}
}
