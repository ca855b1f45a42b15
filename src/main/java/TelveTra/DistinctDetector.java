package TelveTra;

/**
 * Finds whether a query, or a body nested in it, selects DISTINCT.
 */
final class DistinctDetector implements TreeNodeVisitor
{
	private boolean found;

	@Override
	public void visitNode(TreeNode node) throws ProcessingException
	{
		// found is only ever set, never cleared, so one instance answers for everything it visits.
		if (node instanceof ContainerNode && ((ContainerNode) node).isDistinct())
			found = true;
		// Once a DISTINCT is found there is no need to descend further.
		if (node instanceof RowFilter && !found) {
			for (RowFilter nested : TreeWalker.nestedBodies((RowFilter) node))
				nested.accept(this);
		}
	}

	public boolean isFound()
	{
		return found;
	}
}
