package TelveTra;

/**
 * Picks the nodes a NodeRewriter replaces, and gives their replacement.
 */
public interface NodeMatcher
{
	/** Whether the node (whose enclosing node is parent, null at the top) is replaced. */
	boolean matches(ChildNode node, ChildNode parent);

	/**
	 * NodeRewriter calls this only after matches returned true for the same node and parent.
	 */
	ChildNode resolve(ChildNode node, ChildNode parent);
}
