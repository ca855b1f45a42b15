package TelveTra;

/**
 * A statement that creates a table: its target and the columns it defines.
 */
interface CreateNode
{
	ScopeNode getTable();

	CloneableList<CreateTableStatement.Column> getColumnDefinitions();

	/**
	 * True when an existing table is to be left alone instead of being an error.
	 */
	boolean isIfNotExists();
}
