package TelveTra;

import java.util.ArrayList;

/**
 * A leaf column as the record reader's state table sees it: its levels, its path and the nodes
 * where repetition starts and ends.
 */
interface NamePattern extends PatternPart
{
	/** The key under which the column's value reader is found: its dotted path. */
	String getConverterName();

	/** The maximum definition level. */
	int getMaxLength();

	/** The maximum repetition level. */
	int getMinLength();

	/** The repeated ancestor that owns repetition level r. */
	PatternPart getPart(int r);

	/** Every node from the root to this column. */
	ArrayList<PathNode> getParts();

	/** The child positions from the root to this column. */
	int[] getSegmentBounds();

	/** The schema tree this column belongs to. */
	NamingPolicy getSource();

	/** Whether this is the first column under the repeated ancestor of level r. */
	boolean isBoundary(int r);

	/** Whether this is the last column under the repeated ancestor of level r. */
	boolean isOptional(int r);
}
