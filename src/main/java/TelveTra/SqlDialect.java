package TelveTra;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialect that writes and runs statements on a target database through its JDBC connection:
 * statements are translated to the dialect's SQL, run with their values as parameters, and the
 * target's tables read, filled, merged and dropped.
 */
public abstract class SqlDialect extends BaseDialect
{
	/** The engine connection the dialect serves. */
	protected final ConnectionMetadata parent;

	/**
	 * Capabilities are built on first use, either here in getCapabilities or when initialize runs.
	 */
	protected DialectCapabilities capabilities;

	private Connection connection;

	/**
	 * The flag is set before initialize runs, so if initialize throws, later calls do not retry
	 * it.
	 */
	private boolean initialized;

	/**
	 * These defaults are read from the connection once and cached until initialize(true) clears
	 * them.
	 */
	private String[] defaults;

	protected SqlDialect(ConnectionMetadata parent)
	{
		this.parent = parent;
	}

	public abstract String getDialectName();

	/** The JDBC connection to the target database the dialect runs its statements on. */
	public void setConnection(Connection connection)
	{
		this.connection = connection;
	}

	protected Connection getConnection() throws Exception
	{
		if (connection == null)
			throw new ProcessingException(getDialectName(), "No connection to the target database.");
		return connection;
	}

	/** Readies the dialect: its capabilities, and with clearDatabases the default catalog and schema read again. */
	protected void initialize(boolean clearDatabases) throws Exception
	{
		capabilities = createCapabilities();
		if (clearDatabases)
			defaults = null;
	}

	protected final void ensureInitialized() throws Exception
	{
		if (!initialized)
		{
			initialized = true;
			initialize(false);
		}
	}

	protected DialectCapabilities createCapabilities()
	{
		return new DialectCapabilities();
	}

	public DialectCapabilities getCapabilities()
	{
		if (capabilities == null)
			capabilities = createCapabilities();
		return capabilities;
	}

	protected SqlWriter createWriter()
	{
		return SqlWriter.create();
	}

	/** The statement as this dialect writes it. */
	public String translate(TreeNode tree) throws Exception
	{
		ensureInitialized();
		if (tree instanceof CreateTableNode)
			return toCreateTable((CreateTableNode) tree);
		SqlWriter writer = createWriter();
		if (tree instanceof DropStatement)
		{
			DropStatement drop = (DropStatement) tree;
			// The DROP text is built directly here and does not go through the writer's statement
			// output. IF EXISTS is written only when the statement asks for it.
			return "DROP " + drop.getObjectType() + (drop.isIfExists() ? " IF EXISTS " : " ") + writer.formatTable(drop.getTable());
		}
		return writer.write(tree).toSql();
	}

	/** A parsed statement's SQL in this dialect; a text that did not parse is run as it was given. */
	public String toSql(Statement2 statement) throws Exception
	{
		return statement.getNode() != null ? translate(statement.getNode()) : statement.getText();
	}

	/** CREATE TABLE with the dialect's names and column definitions, then its key clause. */
	public String toCreateTable(CreateTableNode statement) throws Exception
	{
		return toCreateTable(statement.getScope(), statement.getColumnDefinitions());
	}

	public String quoteIdentifier(String name)
	{
		return getQuoter().quote(name);
	}

	/** The name in the case the target stores unquoted names in. */
	public String normalizeName(String name)
	{
		if (name == null)
			return null;
		// When both quoter flags are set, the first one wins and the name is lower-cased.
		if (getQuoter().firstFlag())
			return name.toLowerCase();
		if (getQuoter().secondFlag())
			return name.toUpperCase();
		return name;
	}

	/** The target's current catalog and schema. */
	protected String[] getDefaultCatalogAndSchema() throws Exception
	{
		Connection conn = getConnection();
		return new String[] { conn.getCatalog(), conn.getSchema() };
	}

	/**
	 * The columns of a table as the target's metadata reports them, keys marked; where neither
	 * catalog nor schema is given, those of the connection's defaults.
	 */
	public ColumnInfo2[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		ensureInitialized();
		// The defaults apply only when both catalog and schema are null, and a single null one is
		// passed on as null.
		if (catalog == null && schema == null)
		{
			if (defaults == null)
				defaults = getDefaultCatalogAndSchema();
			catalog = defaults[0];
			schema = defaults[1];
		}
		return readColumns(getConnection().getMetaData(), catalog, schema, table, column);
	}

	/** The columns of a table as a database's metadata reports them, its primary key's marked. */
	static ColumnInfo2[] readColumns(DatabaseMetaData meta, String catalog, String schema, String table, String column) throws Exception
	{
		// The keys are read first, and their result set is closed before the column query opens,
		// so two result sets are never open together.
		List<String> keys = readPrimaryKeys(meta, catalog, schema, table);
		List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
		try (ResultSet rs = meta.getColumns(catalog, schema, table, column))
		{
			while (rs.next())
			{
				ColumnInfo2 info = new ColumnInfo2(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"));
				info.catalog = rs.getString("TABLE_CAT");
				info.schema = rs.getString("TABLE_SCHEM");
				info.table = rs.getString("TABLE_NAME");
				info.typeName = rs.getString("TYPE_NAME");
				info.scale = rs.getInt("DECIMAL_DIGITS");
				info.nullability = rs.getInt("NULLABLE");
				info.index = rs.getInt("ORDINAL_POSITION");
				// The key test compares names exactly, including case, against the primary-key
				// list.
				info.key = keys.contains(info.name);
				columns.add(info);
			}
		}
		return columns.toArray(new ColumnInfo2[0]);
	}

	/** The names of the columns of a table's primary key, as a database's metadata reports them. */
	static List<String> readPrimaryKeys(DatabaseMetaData meta, String catalog, String schema, String table) throws Exception
	{
		List<String> keys = new ArrayList<String>();
		try (ResultSet rs = meta.getPrimaryKeys(catalog, schema, table))
		{
			while (rs.next())
				keys.add(rs.getString("COLUMN_NAME"));
		}
		return keys;
	}

	/** Binds the values to the statement's parameters, in order, each as the driver takes its object. */
	static void bind(PreparedStatement statement, Object[] values) throws Exception
	{
		for (int i = 0; i < values.length; i++)
			statement.setObject(i + 1, values[i]);
	}

	/** The rows of a result, each value as the driver gives its object. */
	static List<Object[]> readRows(ResultSet rs) throws Exception
	{
		int count = rs.getMetaData().getColumnCount();
		List<Object[]> rows = new ArrayList<Object[]>();
		while (rs.next())
		{
			Object[] row = new Object[count];
			for (int i = 0; i < count; i++)
				row[i] = rs.getObject(i + 1);
			rows.add(row);
		}
		return rows;
	}

	/** A handle that runs the request's statement on the target. */
	public ConnectionHandle openCommand(StatementRequest request) throws Exception
	{
		CommandJob job = new CommandJob(this);
		job.setStatement(request.getStatement());
		job.setExecutionMode(request.getExecutionMode());
		return new ConnectionHandle(job);
	}

	/** Runs the handle's statement with the values given; the rows it returns or the count it changed. */
	public PlanNode execute(ConnectionHandle handle, PlanOptions options, int fetchOptions) throws Exception
	{
		return handle.execute(options);
	}

	/** Runs SQL text on the target with the values as its parameters, in order. */
	protected PlanNode run(String sql, PlanOptions options) throws Exception
	{
		// Level 3 is the level this class uses for every executed statement.
		log("Executing: " + sql, 3);
		try (PreparedStatement statement = getConnection().prepareStatement(sql))
		{
			// Null options run the statement with no parameters.
			bind(statement, options == null ? new Object[0] : options.values());
			// A false return from execute means there is no result set, so only the update count
			// is reported.
			if (!statement.execute())
				return new PlanBuilder(null, null).withRowCount(statement.getUpdateCount()).build();
			try (ResultSet rs = statement.getResultSet())
			{
				ResultSetMetaData meta = rs.getMetaData();
				ColumnInfo2[] columns = new ColumnInfo2[meta.getColumnCount()];
				for (int i = 0; i < columns.length; i++)
				{
					// The column label is used rather than the name, so column aliases carry
					// through. The precision is used as the column size.
					columns[i] = new ColumnInfo2(meta.getColumnLabel(i + 1), meta.getColumnType(i + 1), meta.getPrecision(i + 1));
					columns[i].scale = meta.getScale(i + 1);
					columns[i].index = i + 1;
				}
				return new PlanBuilder(null, null).withColumns(columns, readRows(rs)).build();
			}
		}
	}

	/** Writes the plan's rows into the table, one parameterized INSERT per row. */
	public InsertResult insertRows(PlanNode inPlan, ScopeNode tableName, ConversionContext context) throws Exception
	{
		ColumnInfo2[] columns = inPlan.getColumns();
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.length; i++)
		{
			names.append(i > 0 ? ", " : "").append(quoteIdentifier(columns[i].getName()));
			marks.append(i > 0 ? ", " : "").append('?');
		}
		// The plan's columns are all written, in plan order, so each row binds in that same order.
		String sql = "INSERT INTO " + quoteTableName(tableName) + " (" + names + ") VALUES (" + marks + ")";
		log("Executing: " + sql, 3);
		int count = 0;
		try (PreparedStatement statement = getConnection().prepareStatement(sql))
		{
			while (inPlan.next())
			{
				for (int i = 0; i < columns.length; i++)
					statement.setObject(i + 1, inPlan.getObject(i));
				// There is one round trip per row, and the count sums the row counts the driver
				// reports.
				count += statement.executeUpdate();
			}
		}
		return new InsertResult(count);
	}

	/**
	 * Moves the rows of the staged table into the target: target rows with the keys of staged
	 * rows are deleted, then every staged row inserted.
	 */
	public void mergeTempTable(ScopeNode source, ScopeNode target, ConversionContext context) throws Exception
	{
		ColumnInfo2[] columns = getColumns(source.getCatalog(), source.getSchema(), source.getTable(), null);
		String targetName = quoteTableName(target);
		String sourceName = quoteTableName(source);
		StringBuilder match = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (ColumnInfo2 column : columns)
		{
			String name = quoteIdentifier(column.getName());
			names.append(names.length() > 0 ? ", " : "").append(name);
			if (KeyColumns.isKey(column, context))
				match.append(match.length() > 0 ? " AND " : "").append(targetName).append('.').append(name).append(" = S.").append(name);
		}
		// Without this check, the subquery's WHERE would be left with no condition.
		if (match.length() == 0)
			throw DialectErrors.error(getDialectName(), "The table '{0}' has no key columns to merge on.", new Object[] { source.getFullName() });
		// The delete runs first so that the insert leaves one row per staged key. Rows of the
		// target that have no staged match stay untouched.
		run("DELETE FROM " + targetName + " WHERE EXISTS (SELECT 1 FROM " + sourceName + " S WHERE " + match + ")", null).close();
		run("INSERT INTO " + targetName + " (" + names + ") SELECT " + names + " FROM " + sourceName, null).close();
	}

	/** Drops the table; temporary tables are dropped the same way. */
	public void dropTable(ScopeNode scope, boolean temporary) throws Exception
	{
		// The statement has no IF EXISTS, so dropping a table that does not exist raises the
		// database's error.
		run(translate(new DropStatement("TABLE", scope, false)), null).close();
	}

	/** The target's product version, upper case when asked. */
	public String getServerVersion(boolean blShowUppercase) throws Exception
	{
		String version = getConnection().getMetaData().getDatabaseProductVersion();
		// A null version stays null whatever the flag is.
		return blShowUppercase && version != null ? version.toUpperCase() : version;
	}

	/** Passes the message to the engine connection where it takes log lines. */
	protected void log(String message, int level)
	{
		if (parent instanceof LogListener)
			((LogListener) parent).log(level, message, getDialectName());
	}

	/** A statement run as a job on the dialect's target. */
	private static final class CommandJob extends JobBase
	{
		private final SqlDialect dialect;

		CommandJob(SqlDialect dialect)
		{
			this.dialect = dialect;
		}

		@Override
		protected PlanNode createJob() throws Exception
		{
			// The statement is translated when the job runs rather than when the handle is opened.
			return dialect.run(dialect.toSql(query), arguments);
		}
	}
}
