/*
 * Rewrites query bodies bottom-up and changes a node only when one of its operands came back as
 * another object. rewrite walks the sides of a set operation and the nested bodies before a
 * select's own clauses, then stores back its items, WHERE, GROUP BY with HAVING, and ORDER BY.
 * Subclasses change items by overriding rewriteNode.
 */
package TelveTra;

/**
 * Rewrites every expression of a query body: rewriteStatement sees each node after its
 * sub-expressions were rewritten, and hands items to rewriteNode.
 */
public abstract class TreeRewriter
{
	protected StateHolder state = new StateHolder();

	protected ChildNode rewriteStatement(ChildNode node) throws Exception
	{
		if (node == null)
			return null;
		CloneableList<ChildNode> operands = node.getOperands();
		boolean changed = false;
		CloneableList<ChildNode> result = new CloneableList<ChildNode>();
		for (ChildNode operand : operands) {
			ChildNode rewritten = rewriteStatement(operand);
			// Compared by identity: an operand counts as changed only when a different object came
			// back, so untouched subtrees keep their original nodes and are not copied.
			changed |= rewritten != operand;
			result.add(rewritten);
		}
		// withOperands is called only when some operand changed.
		ChildNode current = changed ? node.withOperands(result) : node;
		// Items reach rewriteNode only after their operands were rewritten, so an override sees
		// the rewritten children.
		if (current instanceof LeafNode)
			return rewriteNode((LeafNode) current);
		return current;
	}

	/** Rewrites an item; the default returns it. */
	protected LeafNode rewriteNode(LeafNode node) throws Exception
	{
		return node;
	}

	/** Rewrites every clause of the body and the bodies nested in it. */
	public void rewrite(RowFilter body) throws Exception
	{
		if (body instanceof UnionNode) {
			rewrite(((UnionNode) body).getLeft());
			rewrite(((UnionNode) body).getRight());
			return;
		}
		// A body other than a set operation must be a ContainerNode here, or the cast throws.
		ContainerNode select = (ContainerNode) body;
		// Nested bodies are rewritten before this body's own clauses.
		for (RowFilter nested : TreeWalker.nestedBodies(select))
			rewrite(nested);
		CloneableList<LeafNode> items = new CloneableList<LeafNode>();
		for (LeafNode item : select.getSelectItems()) {
			ChildNode rewritten = rewriteStatement(item);
			// When an item comes back as a plain expression, it is wrapped again under the old
			// alias, so the column keeps its name.
			items.add(rewritten instanceof LeafNode ? (LeafNode) rewritten : new ExpressionItem(rewritten, item.getAlias()));
		}
		select.setColumns(items);
		// WHERE and HAVING are cast back, so their rewrites must stay RefNodes.
		select.setWhere((RefNode) rewriteStatement(select.getWhere()));
		CloneableList<ChildNode> groups = new CloneableList<ChildNode>();
		for (ChildNode group : select.getGroupBy())
			groups.add(rewriteStatement(group));
		select.setGroupBy(groups, (RefNode) rewriteStatement(select.getHaving()));
		CloneableList<OrderItem> order = new CloneableList<OrderItem>();
		for (OrderItem item : select.getOrderBy()) {
			ChildNode expression = rewriteStatement(item.getExpression());
			// A changed ORDER BY key is rebuilt with the old direction, null order and collation.
			order.add(expression == item.getExpression() ? item : new OrderItem(expression, item.isDescending(), item.getNullOrder(), item.getCollation()));
		}
		select.setOrderBy(order);
	}
}
