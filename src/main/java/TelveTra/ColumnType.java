package TelveTra;

/**
 * An opened data source or connection (DataSourceManager keeps one per driver, identifier and
 * connection configuration; ConnectionRegistry one per kind, URL and user): opened once before
 * it is shared, closed when its keeper closes, and given the standard procedures it offers
 * besides its own and the listeners of its connection.
 */
interface ColumnType
{
	/**
	 * Called once, before the source is shared.
	 */
	void open() throws Exception;

	/**
	 * Called when the source's keeper closes.
	 */
	void close() throws Exception;

	void addProcedure(FunctionImpl procedure) throws Exception;

	/** Hands the source a listener of its connection. */
	void addListener(ResultData listener);
}
