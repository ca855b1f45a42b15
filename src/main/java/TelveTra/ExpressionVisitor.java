package TelveTra;

import java.util.Stack;

/**
 * Walks the expressions of a query body clause by clause and lets visit(LeafNode) replace items.
 * Bodies nested in a clause are walked too, with a frame naming that clause on clauseStack.
 */
public abstract class ExpressionVisitor
{
	protected final Stack<ClauseFrame> clauseStack = new Stack<ClauseFrame>();
	protected ClauseType currentClause = ClauseType.NONE;

	/** Visits an item; the default visits its sub-expressions and rebuilds it where they changed. */
	protected LeafNode visit(LeafNode expression) throws Exception
	{
		// Where the rebuilt node is not a LeafNode, the original item is kept, so visit always
		// hands back an item.
		ChildNode result = visitOperands(expression);
		return result instanceof LeafNode ? (LeafNode) result : expression;
	}

	/** Visits any expression node: items through visit, other nodes through their operands. */
	protected ChildNode visitNode(ChildNode node) throws Exception
	{
		if (node == null)
			return null;
		if (node instanceof LeafNode)
			return visit((LeafNode) node);
		return visitOperands(node);
	}

	private ChildNode visitOperands(ChildNode node) throws Exception
	{
		// Nested bodies are rewritten before the operands, each under a frame naming the enclosing
		// clause. currentClause is restored afterwards because rewrite leaves it at NONE.
		for (RowFilter nested : TreeWalker.ownBodies(node)) {
			clauseStack.push(new ClauseFrame(currentClause, nested));
			ClauseType saved = currentClause;
			try {
				rewrite(nested);
			} finally {
				currentClause = saved;
				clauseStack.pop();
			}
		}
		CloneableList<ChildNode> operands = node.getOperands();
		boolean changed = false;
		CloneableList<ChildNode> result = new CloneableList<ChildNode>();
		for (ChildNode operand : operands) {
			ChildNode visited = visitNode(operand);
			// Compares by identity: an operand counts as changed only when visiting returned
			// another object.
			changed |= visited != operand;
			result.add(visited);
		}
		// An unchanged node is returned itself, which is how callers detect a change by reference.
		return changed ? node.withOperands(result) : node;
	}

	/** Walks every clause of the body, writing back what changed. */
	public void rewrite(RowFilter body) throws Exception
	{
		// A union walks both sides in turn, and each side leaves currentClause at NONE.
		if (body instanceof UnionNode) {
			rewrite(((UnionNode) body).getLeft());
			rewrite(((UnionNode) body).getRight());
			return;
		}
		// Any body that is not a union must be a ContainerNode, or the cast throws
		// ClassCastException.
		ContainerNode select = (ContainerNode) body;
		currentClause = ClauseType.COLUMNS;
		CloneableList<LeafNode> items = new CloneableList<LeafNode>();
		for (LeafNode item : select.getSelectItems())
			items.add(visit(item));
		select.setColumns(items);
		currentClause = ClauseType.FROM;
		for (ScopeNode table : select.getTables()) {
			if (table.getFilter() != null) {
				// A table's filter is a nested body under a FROM frame. currentClause is set back
				// to FROM because the nested rewrite ends at NONE.
				clauseStack.push(new ClauseFrame(ClauseType.FROM, table.getFilter()));
				try {
					rewrite(table.getFilter());
				} finally {
					currentClause = ClauseType.FROM;
					clauseStack.pop();
				}
			}
		}
		currentClause = ClauseType.WHERE;
		// The rewritten WHERE must still be a RefNode or null, or the cast throws.
		select.setWhere((RefNode) visitNode(select.getWhere()));
		currentClause = ClauseType.GROUPBY;
		CloneableList<ChildNode> groups = new CloneableList<ChildNode>();
		for (ChildNode group : select.getGroupBy())
			groups.add(visitNode(group));
		currentClause = ClauseType.HAVING;
		// HAVING is visited under its own clause, then group-by and having are written back in one
		// call.
		select.setGroupBy(groups, (RefNode) visitNode(select.getHaving()));
		currentClause = ClauseType.ORDERBY;
		CloneableList<OrderItem> order = new CloneableList<OrderItem>();
		for (OrderItem item : select.getOrderBy()) {
			ChildNode expression = visitNode(item.getExpression());
			// An order item is rebuilt only when its expression changed, keeping direction, null
			// order and collation.
			order.add(expression == item.getExpression() ? item : new OrderItem(expression, item.isDescending(), item.getNullOrder(), item.getCollation()));
		}
		select.setOrderBy(order);
		currentClause = ClauseType.NONE;
	}
}
