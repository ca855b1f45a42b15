package TelveTra;

/**
 * What a query runs in: the current catalog and schema, how dates are written for it, and the
 * engine connection (when there is one) whose options and metadata functions read.
 */
public class QueryContext implements ExecutionContext
{
	private final String catalog;
	private final String schema;
	private final DateConverter converter;
	private final ExecutionContext connection;

	public QueryContext(String catalog, String schema, DateConverter converter)
	{
		this(null, catalog, schema, converter);
	}

	/** A query on a connection, whose options and table columns the query's functions read. */
	public QueryContext(ExecutionContext connection, String catalog, String schema, DateConverter converter)
	{
		this.connection = connection;
		this.catalog = catalog;
		this.schema = schema;
		// Never null: without a converter, a default DateConverter is made.
		this.converter = converter == null ? new DateConverter(null) : converter;
	}

	@Override
	public Object getConnection()
	{
		// null without a connection, like execute.
		return connection == null ? null : connection.getConnection();
	}

	/** An option of the connection; null without a connection. */
	@Override
	public Object execute(String option)
	{
		return connection == null ? null : connection.execute(option);
	}

	/** The columns of a table, as the connection describes them. */
	@Override
	public ColumnInfo2[] getForeignKeys(String catalog, String schema, String table) throws Exception
	{
		// Without a connection this fails rather than returning no columns.
		if (connection == null)
			throw new ProcessingException("QueryContext", "No connection gives the columns of the table '" + table + "'.");
		return connection.getForeignKeys(catalog, schema, table);
	}

	public String currentCatalog()
	{
		return catalog;
	}

	public String currentSchema()
	{
		return schema;
	}

	public DateConverter getConverter()
	{
		return converter;
	}

	public DateConverter getDateTimeConverter()
	{
		// Every date role uses the one converter.
		return getConverter();
	}

	public DateConverter getDateFormatter()
	{
		// Same converter as getConverter.
		return getConverter();
	}
}
