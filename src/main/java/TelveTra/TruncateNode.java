package TelveTra;

/**
 * A statement that removes every row of a table.
 */
interface TruncateNode
{
	/**
	 * The one table whose rows the statement removes.
	 */
	ScopeNode getTable();
}
