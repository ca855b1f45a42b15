package TelveTra;

/**
 * Gives the columns that identify a row of a table a command changes, as select items.
 */
public interface KeyListProvider
{
	/** The key columns among the table's columns. */
	CloneableList<LeafNode> getKeys(ColumnInfo2[] metadata, ChangeCommand command) throws Exception;
}
