package TelveTra;

/**
 * A scan of a source: its columns (fields) and the query context it runs in; openScan gives the
 * cursor over its rows.
 */
abstract class ScannerBase
{
	protected QueryContext context;

	protected ColumnInfo2[] fields;

	/**
	 * The fields array is kept as given.
	 */
	protected ScannerBase(QueryContext context, ColumnInfo2[] fields)
	{
		this.context = context;
		this.fields = fields;
	}

	public abstract void close() throws Exception;

	public abstract PlanNode openScan() throws Exception;
}
