/*
 * Holds a parsed CREATE TABLE statement: the target table, its columns and the IF NOT EXISTS flag.
 * It writes the statement back as SQL, with each Column rendering its own definition and the
 * definitions joined by commas inside parentheses.
 */
package TelveTra;

/**
 * CREATE TABLE [IF NOT EXISTS] table (column type [(size[, scale])] [NOT NULL | NULL] [PRIMARY KEY], ...).
 */
public class CreateTableStatement extends TreeNode implements CreateNode
{
	/** A column of the new table. */
	public static final class Column
	{
		public final String name;
		public final String typeName;
		public final int size;
		public final int scale;
		public final boolean nullable;
		public final boolean primaryKey;

		public Column(String name, String typeName, int size, int scale, boolean nullable, boolean primaryKey)
		{
			this.name = name;
			this.typeName = typeName;
			this.size = size;
			this.scale = scale;
			this.nullable = nullable;
			this.primaryKey = primaryKey;
		}

		public String toSql()
		{
			StringBuilder sb = new StringBuilder(SqlWriter.quoteIdentifier(name)).append(' ').append(typeName);
			// A negative size or scale means none was given: size 10 with scale 2 writes "(10,
			// 2)", size 10 with scale -1 writes "(10)", and a scale without a size is dropped.
			if (size >= 0)
				sb.append('(').append(size).append(scale >= 0 ? ", " + scale : "").append(')');
			if (!nullable)
				sb.append(" NOT NULL");
			if (primaryKey)
				sb.append(" PRIMARY KEY");
			return sb.toString();
		}
	}

	private ScopeNode table;
	private final CloneableList<Column> columns;
	private final boolean ifNotExists;

	public CreateTableStatement(ScopeNode table, CloneableList<Column> columns, boolean ifNotExists)
	{
		this.table = table;
		this.columns = columns;
		this.ifNotExists = ifNotExists;
	}

	@Override
	public ScopeNode getTable()
	{
		return table;
	}

	@Override
	public void setTarget(ScopeNode target)
	{
		// The target table can be replaced after parsing, unlike the columns and the flag.
		this.table = target;
	}

	public CloneableList<Column> getColumnDefinitions()
	{
		// Returns the list itself rather than a copy, so changes to it show up in toSql.
		return columns;
	}

	public boolean isIfNotExists()
	{
		return ifNotExists;
	}

	@Override
	public String toSql()
	{
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(ifNotExists ? "IF NOT EXISTS " : "").append(table.getFullName()).append(" (");
		for (int i = 0; i < columns.size(); i++)
			sb.append(i > 0 ? ", " : "").append(columns.get(i).toSql());
		return sb.append(')').toString();
	}
}
