package TelveTra;

import java.util.Hashtable;

/**
 * Evaluates a statement's expressions on a connection: the connection's options, where the
 * fetcher sets none of its own, are what its functions read.
 */
class ValueFetcher extends EvalContext
{
	private final Options options;

	private ResultSetBase resultSet;

	private boolean stale;

	public ValueFetcher(ConnectionHolder connection, TreeNode source, ColumnInfo2[] columns)
	{
		// The row starts as one null per column until a result set is bound and read.
		this(new Options(connection));
		setRow(columns, new Object[columns == null ? 0 : columns.length]);
	}

	private ValueFetcher(Options options)
	{
		super(new QueryContext(options, options.connection == null ? null : options.connection.getCatalog(), options.connection == null ? null : options.connection.getSchema(), null));
		this.options = options;
	}

	/**
	 * The result set whose session rows the expressions are evaluated on: its current row is read
	 * when an expression first needs it after each reset.
	 */
	public void setResultSet(ResultSetBase resultSet)
	{
		this.resultSet = resultSet;
		this.stale = true;
	}

	/** Forgets the row read, so the next evaluation reads the row the result set is on then. */
	public void reset()
	{
		this.stale = true;
	}

	@Override
	public Object evaluate(ChildNode node) throws Exception
	{
		ResultSetBase rows = resultSet == null ? null : resultSet.session;
		// A row is copied only while stale and while the session is on a row from 0 to rowCount -
		// 1; otherwise the last row set stays in use.
		if (stale && rows != null && rows.getRow() >= 0 && rows.getRow() < rows.getRowCount())
		{
			ColumnInfo2[] columns = rows.getColumns();
			Object[] values = new Object[columns == null ? 0 : columns.length];
			for (int i = 0; i < values.length; i++)
			{
				// The values go into a new array, so moving the cursor does not change them until
				// the next reset.
				values[i] = rows.getObject(i);
			}
			setRow(columns, values);
			// This is cleared only after a copy, so a call made while the cursor is out of range
			// tries again next time.
			stale = false;
		}
		return super.evaluate(node);
	}

	/** An option for this fetcher's evaluation only, over the connection's own. */
	public void setOption(String name, String value)
	{
		// Names are lower-cased here and in execute, so option lookups ignore case.
		options.set.put(name.toLowerCase(), value);
	}

	/** The connection's options, with the fetcher's own over them. */
	private static final class Options implements ExecutionContext
	{
		final ConnectionHolder connection;

		final Hashtable<String, String> set = new Hashtable<String, String>();

		Options(ConnectionHolder connection)
		{
			this.connection = connection;
		}

		public Object execute(String option)
		{
			String value = set.get(option.toLowerCase());
			if (value == null)
			{
				// An option the fetcher does not set falls through to the connection; with no
				// connection it is null.
				return connection == null ? null : connection.execute(option);
			}
			// "true" and "false" in any case become Booleans; any other text stays a String.
			return "true".equalsIgnoreCase(value) ? Boolean.TRUE : "false".equalsIgnoreCase(value) ? (Object) Boolean.FALSE : value;
		}

		public ColumnInfo2[] getForeignKeys(String catalog, String schema, String table) throws Exception
		{
			if (connection == null)
			{
				throw new ProcessingException("ValueFetcher", "No connection gives the columns of the table '" + table + "'.");
			}
			return connection.getForeignKeys(catalog, schema, table);
		}

		public Object getConnection()
		{
			return connection;
		}
	}
}
