package TelveTra;

/**
 * The two bodies of a set operation as first and second.
 */
public interface CompoundScope extends CompoundQueryNode
{
	/**
	 * Another name for getLeft; overriding getLeft changes both.
	 */
	default RowFilter getFirst()
	{
		return getLeft();
	}

	default RowFilter getSecond()
	{
		return getRight();
	}
}
