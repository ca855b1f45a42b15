package TelveTra;

import java.util.List;

/**
 * Hands every body nested in the accepted body (derived tables, subqueries in items and
 * conditions) to the step that made it, with the same context.
 */
abstract class NestedBodyWalker extends ScopeVisitor
{
	protected NestedBodyWalker(ScopeVisitor owner, List<Exception> errors, ResolveContext context)
	{
		super(owner, errors);
		this.context = context;
	}

	@Override
	public void visit(TreeNode node, ResolveContext context) throws Exception
	{
		// Only bodies can hold nested bodies; any other node is passed over.
		if (!(node instanceof RowFilter))
			return;
		for (RowFilter nested : TreeWalker.nestedBodies((RowFilter) node))
			parent.visit(nested, context);
	}
}
