package TelveTra;

import java.util.List;

/**
 * Finds a DISTINCT that cannot change the result and, when asked to, drops it: a select whose
 * items are all aggregates without GROUP BY yields one row, and a select whose GROUP BY
 * expressions all stand in its select list yields distinct rows already.
 */
final class DistinctResolver extends ScopeVisitor
{
	private final boolean remove;
	private int redundant;

	public DistinctResolver(ScopeVisitor parent, List<Exception> errors, boolean remove)
	{
		super(parent, errors);
		this.remove = remove;
	}

	@Override
	public void visit(TreeNode node, ResolveContext context) throws Exception
	{
		// Each side of a union is checked on its own; the union itself is never changed.
		if (node instanceof UnionNode) {
			visit(((UnionNode) node).getLeft(), context);
			visit(((UnionNode) node).getRight(), context);
			return;
		}
		if (!(node instanceof ContainerNode))
			return;
		ContainerNode body = (ContainerNode) node;
		// Nested bodies go first, so inner DISTINCTs are counted before the outer one.
		for (RowFilter nested : TreeWalker.nestedBodies(body))
			visit(nested, context);
		if (!body.isDistinct() || !isRedundant(body))
			return;
		redundant++;
		// With remove false the DISTINCT is only counted and the tree stays as it is.
		if (remove)
			body.setDistinct(false);
	}

	/** The number of redundant DISTINCTs found. */
	public int getRedundantCount()
	{
		return redundant;
	}

	private static boolean isRedundant(ContainerNode body)
	{
		CloneableList<LeafNode> items = body.getSelectItems();
		// With no items or a wildcard the columns are unknown, so redundancy cannot be shown.
		if (items.isEmpty() || body.getWildcard() != null)
			return false;
		if (body.getGroupBy().isEmpty()) {
			for (LeafNode item : items) {
				// For example SELECT DISTINCT COUNT(*), MAX(x) yields one row, so DISTINCT changes
				// nothing.
				if (!(item instanceof FunctionDef) || !((FunctionDef) item).isAggregate())
					return false;
			}
			return true;
		}
		// Every GROUP BY expression must appear among the items; extra items such as aggregates do
		// not matter.
		for (ChildNode group : body.getGroupBy()) {
			boolean found = false;
			for (LeafNode item : items) {
				if (TreeWalker.sameExpression(item, group)) {
					found = true;
					break;
				}
			}
			if (!found)
				return false;
		}
		return true;
	}
}
