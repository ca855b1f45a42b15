package TelveTra;

/**
 * A statement that drops a table.
 */
interface DropNode
{
	/**
	 * This may be null until set, as with DropTableCommand.
	 */
	ScopeNode getTable();

	/**
	 * True when the statement carries IF EXISTS.
	 */
	boolean isIfExists();
}
