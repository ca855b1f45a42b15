package TelveTra;

/**
 * A statement that adds rows: from VALUES or from a select.
 */
public interface InsertNode
{
	/** The select the rows come from, or null for VALUES. */
	RowFilter getSelect();

	/** The values of the first VALUES row. */
	CloneableList<LeafNode> getValues();
}
