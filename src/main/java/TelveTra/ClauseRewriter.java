package TelveTra;

import java.util.Stack;

/**
 * Rewrites a query body clause by clause: lists (select items, GROUP BY, ORDER BY) through
 * rewriteList, conditions item by item through rewriteExpr. Bodies nested in a clause are
 * rewritten too, with a frame naming that clause on clauseStack.
 */
public abstract class ClauseRewriter
{
	protected final Stack<ClauseFrame> clauseStack = new Stack<ClauseFrame>();
	protected ClauseType clause = ClauseType.NONE;

	/** Rewrites an item; the default returns it. */
	protected LeafNode rewriteExpr(LeafNode node) throws Exception
	{
		return node;
	}

	/** Rewrites an ORDER BY item; the default rewrites its expression. */
	protected OrderItem rewriteOrderItem(OrderItem item) throws Exception
	{
		ChildNode expression = rewriteCondition(item.getExpression());
		// Returns the same item when the expression is unchanged, so the caller's identity check
		// sees no change.
		return expression == item.getExpression() ? item : new OrderItem(expression, item.isDescending(), item.getNullOrder(), item.getCollation());
	}

	/** Rewrites the items of a list; returns the same list when nothing changed. */
	@SuppressWarnings("unchecked")
	protected <T> CloneableList<T> rewriteList(CloneableList<T> list) throws Exception
	{
		CloneableList<T> out = new CloneableList<T>();
		boolean changed = false;
		for (T item : list) {
			// Items that are neither ChildNode nor OrderItem are kept as they are.
			Object rewritten = item;
			if (item instanceof ChildNode)
				rewritten = rewriteCondition((ChildNode) item);
			else if (item instanceof OrderItem)
				rewritten = rewriteOrderItem((OrderItem) item);
			// Changes are judged by identity. A null result drops the item and counts as a change.
			changed |= rewritten != item;
			if (rewritten != null)
				out.add((T) rewritten);
		}
		return changed ? out : list;
	}

	/** Rewrites every item of an expression tree through rewriteExpr. */
	protected ChildNode rewriteCondition(ChildNode node) throws Exception
	{
		if (node == null)
			return null;
		// Nested bodies are rewritten in place first, with the current clause on the stack.
		// rewrite sets its own clauses, so the clause is restored afterward.
		for (RowFilter nested : TreeWalker.ownBodies(node)) {
			clauseStack.push(new ClauseFrame(clause, nested));
			ClauseType saved = clause;
			try {
				rewrite(nested);
			} finally {
				clause = saved;
				clauseStack.pop();
			}
		}
		CloneableList<ChildNode> operands = node.getOperands();
		boolean changed = false;
		CloneableList<ChildNode> result = new CloneableList<ChildNode>();
		for (ChildNode operand : operands) {
			ChildNode rewritten = rewriteCondition(operand);
			changed |= rewritten != operand;
			result.add(rewritten);
		}
		// A new node is built only when some operand came back as a different object.
		ChildNode current = changed ? node.withOperands(result) : node;
		// rewriteExpr sees the node after its operands were rewritten.
		if (current instanceof LeafNode)
			return rewriteExpr((LeafNode) current);
		return current;
	}

	/** Rewrites every clause of the body, writing back what changed. */
	public void rewrite(RowFilter body) throws Exception
	{
		if (body instanceof UnionNode) {
			rewrite(((UnionNode) body).getLeft());
			rewrite(((UnionNode) body).getRight());
			return;
		}
		// Anything that is not a union must be a ContainerNode.
		ContainerNode select = (ContainerNode) body;
		clause = ClauseType.COLUMNS;
		select.setColumns(rewriteList(select.getSelectItems()));
		clause = ClauseType.WHERE;
		// The rewritten WHERE must still be a RefNode.
		select.setWhere((RefNode) rewriteCondition(select.getWhere()));
		clause = ClauseType.GROUPBY;
		// GROUP BY is rewritten before HAVING, but both are written back in one call.
		CloneableList<ChildNode> groups = rewriteList(select.getGroupBy());
		clause = ClauseType.HAVING;
		select.setGroupBy(groups, (RefNode) rewriteCondition(select.getHaving()));
		clause = ClauseType.ORDERBY;
		select.setOrderBy(rewriteList(select.getOrderBy()));
		clause = ClauseType.NONE;
	}
}
