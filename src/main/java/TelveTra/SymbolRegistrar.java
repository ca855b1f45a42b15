package TelveTra;

import java.util.List;

/**
 * Registers the table references of the accepted body in the context, so names qualified with
 * them resolve; then lets the step that made it run over the nested bodies.
 */
final class SymbolRegistrar extends NestedBodyWalker
{
	public SymbolRegistrar(ScopeVisitor owner, List<Exception> errors, ResolveContext context)
	{
		super(owner, errors, context);
	}

	@Override
	public void visit(TreeNode node, ResolveContext context) throws Exception
	{
		// Only a query body carries table references; for any other node its children are not
		// walked either.
		if (!(node instanceof RowFilter))
			return;
		// With no context the tables are not registered, but the nested bodies are still walked.
		if (context != null) {
			for (ScopeNode table : ((RowFilter) node).getTables())
				context.register(table);
		}
		// Registration comes first, so the nested bodies are walked with this body's tables
		// already known.
		super.visit(node, context);
	}
}
