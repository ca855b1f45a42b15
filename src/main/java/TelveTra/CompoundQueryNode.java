package TelveTra;

/**
 * A query body made of two bodies: UNION, INTERSECT or EXCEPT.
 */
public interface CompoundQueryNode extends ScopeBody
{
	/**
	 * The first body; for EXCEPT, the one whose rows are kept.
	 */
	RowFilter getLeft();

	RowFilter getRight();
}
