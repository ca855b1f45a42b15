package TelveTra;

/**
 * A source of tables beside the connection's own, such as user defined views: the names of its
 * tables, their columns, the nested query a reference to one of them stands for, and what a user
 * may do with them.
 */
abstract class DataContext
{
	/**
	 * Sets the schema the context resolves its tables in.
	 */
	public abstract void setSchema(String schema);

	/** The names of the context's tables that a user sees. */
	public abstract String[] getColumnNames(String userName) throws Exception;

	/** The columns of a table of the context, or null where it has no such table. */
	public abstract FieldDefinition[] getColumns(String catalogName, String schemaName, String tableName) throws Exception;

	/**
	 * The reference to a table as the context resolves it: a nested query in place of one of its
	 * tables (dbo: matched by name whatever the schema), else the node itself.
	 */
	public abstract ScopeNode wrapNested(ScopeNode node, boolean dbo) throws Exception;

	public abstract boolean isLoaded();

	/**
	 * Whether the user may read the context's tables under the statement's row filter. checkInsert
	 * answers the same question for inserting.
	 */
	public abstract boolean checkSelect(String user, RowFilter filter) throws Exception;

	public abstract boolean checkInsert(String user, RowFilter filter) throws Exception;

	/**
	 * Takes no filter: deleting is allowed or refused per user alone.
	 */
	public abstract boolean checkDelete(String user) throws Exception;
}
