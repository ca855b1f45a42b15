package TelveTra;

/**
 * Visits the parts of a query body: its table references, joins, the body itself, its items and
 * its subquery conditions. Each kind a visitor does not handle is passed over.
 */
public interface TreeNodeVisitor
{
	/**
	 * Every method is empty by default, so a visitor overrides only the kinds it handles.
	 */
	default void visitScope(ScopeNode node) throws ProcessingException
	{
	}

	default void visitNode(TreeNode node) throws ProcessingException
	{
	}

	default void visitLeaf(LeafNode node) throws ProcessingException
	{
	}

	default void visitRef(RefNode node) throws ProcessingException
	{
	}

	default void visitSpan(SpanNode node) throws ProcessingException
	{
	}
}
