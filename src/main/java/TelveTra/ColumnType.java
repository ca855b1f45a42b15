package TelveTra;

/**
 * An opened data source (DataSourceManager keeps one per driver, identifier and connection
 * configuration): opened once before it is shared, closed when the manager closes, and given
 * the standard procedures it offers besides its own.
 */
interface ColumnType
{
	void open() throws Exception;

	void close() throws Exception;

	void addProcedure(FunctionImpl procedure) throws Exception;

	/** Hands the source a listener of its connection. */
	void addListener(ResultData listener);
}
