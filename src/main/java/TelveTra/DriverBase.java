package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A driver for a target database named by its driver: the dialect of its SQL, and the plan that
 * changes a target table to take the rows of a source.
 */
public abstract class DriverBase extends SqlDialect
{
	protected DriverBase(ConnectionMetadata conn)
	{
		super(conn);
	}

	public abstract String getDriverName();

	@Override
	public String getDialectName()
	{
		// The dialect name is always the driver name.
		return getDriverName();
	}

	public ColumnInfo2[] getTableColumns(String catalog, String schema, String table, String column) throws Exception
	{
		return getColumns(catalog, schema, table, column);
	}

	public Locale getLocale()
	{
		// This is the platform default locale unless a subclass overrides it.
		return Locale.getDefault();
	}

	protected void log(int level, String category, String message)
	{
		// The message is prefixed with its category, as "category: message".
		log(category + ": " + message, level);
	}

	/**
	 * The statements that make the table fit the columns of the rows the operator gives: CREATE
	 * TABLE where the table has no columns yet; else ADD for the new columns where adding is
	 * supported, and where columns may be changed, ALTER for a changed type (flag 4) or size
	 * (flag 8) and DROP for a column the rows lack (flag 0x10).
	 */
	public QueryPlan createPlan(PlanNode operator, ScopeNode opScope, ConversionContext options) throws Exception
	{
		// This must run before the capabilities and column lookups below.
		ensureInitialized();
		ColumnInfo2[] source = operator.getColumns();
		// A null column pattern asks for every column of the table.
		ColumnInfo2[] target = getTableColumns(opScope.getCatalog(), opScope.getSchema(), opScope.getTable(), null);
		List<String> statements = new ArrayList<String>();
		// A missing table, or one with no columns, gets a single CREATE with every source column
		// and no ALTERs.
		if (target == null || target.length == 0)
		{
			CreateTableNode create = new CreateTableNode(null);
			create.setScope(opScope);
			CloneableList<Object> columns = new CloneableList<Object>();
			for (ColumnInfo2 column : source)
				columns.add(ColumnDefinitions.fromColumnInfo(column));
			create.setColumns(columns);
			statements.add(translate(create));
			return new TableChangePlan(statements);
		}
		String table = quoteTableName(opScope);
		DialectCapabilities caps = getCapabilities();
		for (ColumnInfo2 column : source)
		{
			// Names are matched ignoring case, so "Id" and "ID" count as the same column.
			ColumnInfo2 existing = find(target, column.getName());
			ColumnDefinition definition = ColumnDefinitions.fromColumnInfo(column);
			if (existing == null)
			{
				// When ADD is unsupported, a new column is skipped without any error.
				if (caps.addColumnSupported)
					statements.add("ALTER TABLE " + table + " ADD " + toColumnDefinition(definition));
			}
			else if (caps.columnAlterationSupported && ((options.hasFlag(4) && existing.getDataType() != column.getDataType())
				|| (options.hasFlag(8) && existing.getLength() < column.getLength())))
			{
				// A type change needs flag 4; a size change needs flag 8 and only ever grows a
				// column, never shrinks it.
				statements.add("ALTER TABLE " + table + " ALTER COLUMN " + toColumnDefinition(definition));
			}
		}
		// A target column that no source column names, ignoring case, is dropped only with flag
		// 0x10.
		if (caps.columnAlterationSupported && options.hasFlag(0x10))
		{
			for (ColumnInfo2 column : target)
			{
				if (find(source, column.getName()) == null)
					statements.add("ALTER TABLE " + table + " DROP COLUMN " + quoteIdentifier(column.getName()));
			}
		}
		// The plan may be empty when the columns already fit.
		return new TableChangePlan(statements);
	}

	private static ColumnInfo2 find(ColumnInfo2[] columns, String name)
	{
		for (ColumnInfo2 column : columns)
		{
			// The first column whose name matches wins.
			if (column.getName().equalsIgnoreCase(name))
				return column;
		}
		return null;
	}
}
