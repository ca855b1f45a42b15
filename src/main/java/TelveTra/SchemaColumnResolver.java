package TelveTra;

import java.sql.Types;
import java.util.Hashtable;

/**
 * Finds the column a query item names in the schema of its table, as the connection lists the
 * table's columns (read once per table). An item naming one of the statement's variables (@name)
 * is a column of that variable's type. With a flexible schema a name the table does not list is
 * a text column; otherwise it is not found (null).
 */
class SchemaColumnResolver implements ColumnMetadataProvider
{
	private final ConnectionHolder context;

	private final TreeNode source;

	private final Hashtable<String, Variable> variables;

	private final boolean flexibleSchema;

	private final Hashtable<String, ColumnInfo2[]> tables = new Hashtable<String, ColumnInfo2[]>();

	SchemaColumnResolver(ConnectionHolder context, TreeNode source, Hashtable<String, Variable> variables, boolean flexibleSchema)
	{
		this.context = context;
		this.source = source;
		this.variables = variables == null ? new Hashtable<String, Variable>() : variables;
		this.flexibleSchema = flexibleSchema;
	}

	public ColumnInfo2 findColumn(ScopeNode table, LeafNode item) throws Exception
	{
		String name = item.getName();
		if (name == null)
		{
			return null;
		}
		// With no table given, the scope of the source tree is searched.
		if (table == null && source != null)
		{
			table = source.getScope();
		}
		// Table columns are checked first, so a column hides a variable of the same name.
		if (table != null && table.hasTable() && context != null)
		{
			for (ColumnInfo2 column : columnsOf(table))
			{
				// Names match regardless of case; the first match in the table's order wins.
				if (name.equalsIgnoreCase(column.getName()))
				{
					return column;
				}
			}
		}
		// "@id" and "id" both look up the variable "id"; failing that, the name as written, "@id",
		// is tried.
		Variable variable = variables.get(name.startsWith("@") ? name.substring(1) : name);
		if (variable == null)
		{
			variable = variables.get(name);
		}
		if (variable != null)
		{
			return new ResultColumnInfo(variable.getName(), variable.getType());
		}
		// With a flexible schema an unknown name is a VARCHAR column under its own name.
		return flexibleSchema ? new ResultColumnInfo(name, Types.VARCHAR) : null;
	}

	private ColumnInfo2[] columnsOf(ScopeNode table) throws Exception
	{
		// The cache key is the lower-cased full name, so names differing only in case share one
		// entry.
		String key = table.getFullName().toLowerCase();
		ColumnInfo2[] columns = tables.get(key);
		if (columns == null)
		{
			// Catalog and schema the table leaves out come from the connection.
			String catalog = table.getCatalog() == null ? context.getCatalog() : table.getCatalog();
			String schema = table.getSchema() == null ? context.getSchema() : table.getSchema();
			columns = context.getForeignKeys(catalog, schema, table.getTable());
			tables.put(key, columns);
		}
		return columns;
	}
}
