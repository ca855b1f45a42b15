package TelveTra;

/**
 * Rewrites an expression tree: each node the matcher picks is replaced, the others are rebuilt
 * only where a sub-expression changed, so an untouched tree comes back as the same object.
 */
public final class NodeRewriter
{
	private NodeRewriter()
	{
	}

	public static ChildNode rewrite(ChildNode node, ChildNode parent, NodeMatcher matcher)
	{
		if (node == null)
			return null;
		// A matched node is replaced whole; its operands are not rewritten first.
		if (matcher.matches(node, parent))
			return matcher.resolve(node, parent);
		CloneableList<ChildNode> operands = node.getOperands();
		if (operands.isEmpty())
			return node;
		boolean changed = false;
		CloneableList<ChildNode> rewritten = new CloneableList<ChildNode>();
		for (ChildNode operand : operands) {
			ChildNode result = rewrite(operand, node, matcher);
			// Compared by identity: a matcher that returns an equal copy still counts as a change.
			changed |= result != operand;
			rewritten.add(result);
		}
		// An unchanged subtree comes back as the same object, so callers can compare by reference.
		return changed ? node.withOperands(rewritten) : node;
	}
}
