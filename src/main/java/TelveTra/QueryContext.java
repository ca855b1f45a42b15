package TelveTra;

/**
 * What a query runs in: the current catalog and schema, and how dates are written for it.
 */
public class QueryContext
{
	private final String catalog;
	private final String schema;
	private final DateConverter converter;

	public QueryContext(String catalog, String schema, DateConverter converter)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.converter = converter == null ? new DateConverter(null) : converter;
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
		return getConverter();
	}

	public DateConverter getDateFormatter()
	{
		return getConverter();
	}
}
