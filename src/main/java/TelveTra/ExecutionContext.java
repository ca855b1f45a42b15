package TelveTra;

/**
 * What a function or a system table asks of the connection a query runs on: the value of an
 * engine option, the columns of a table, and the engine connection itself.
 */
public interface ExecutionContext
{
	/**
	 * The value of an engine option (a name of {@link Expression}): Boolean for true/false,
	 * else the text, or null when it is not set.
	 */
	Object execute(String option);

	/** The columns of a table. */
	ColumnInfo2[] getForeignKeys(String catalog, String schema, String table) throws Exception;

	/** The engine connection (a ConnectionHolder), or null when there is none. */
	Object getConnection();
}
