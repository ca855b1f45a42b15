package TelveTra;

/**
 * A node on the path from the schema root to a column, as the record reader's state table sees it.
 */
interface PatternPart extends PathNode
{
	/** The definition level at which this node is present. */
	int getStart();

	/** The field names from the root to this node. */
	String[] getSegments();
}
