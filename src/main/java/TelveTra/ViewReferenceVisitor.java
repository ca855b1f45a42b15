package TelveTra;

import java.util.List;

/**
 * Finds the references a statement makes to the tables of data contexts (user defined views):
 * in its FROM, its nested selects and the branches of its unions, and, when deep, in the
 * subqueries of its expressions. A reference without a schema is taken as one to the context's
 * table of that name; with dbo, any schema is.
 */
class ViewReferenceVisitor
{
	private final boolean deep;

	private final boolean dbo;

	/**
	 * Only ever set to true, so one visitor accumulates over every statement it visits.
	 */
	private boolean found;

	public ViewReferenceVisitor(boolean deep, boolean dbo)
	{
		this.deep = deep;
		this.dbo = dbo;
	}

	public void visit(List<DataContext> contexts, Statement2 query) throws Exception
	{
		// A statement with no select refers to no views.
		if (query.getSelectQuery() != null)
		{
			visit(contexts, query.getSelectQuery());
		}
	}

	/** Whether a visited statement refers to a table of the contexts. */
	public boolean containsViews()
	{
		return found;
	}

	private void visit(List<DataContext> contexts, RowFilter select) throws Exception
	{
		// Both branches of a union are searched; the union node's own tables are not.
		if (select instanceof UnionNode)
		{
			visit(contexts, ((UnionNode) select).getLeft());
			visit(contexts, ((UnionNode) select).getRight());
			return;
		}
		for (ScopeNode table : select.getTables())
		{
			// A derived table is searched as a nested select instead of being matched by name.
			if (table.getFilter() != null)
			{
				visit(contexts, table.getFilter());
			}
			else
			{
				for (DataContext context : contexts)
				{
					// An unqualified name counts when it is among the context's names. A
					// schema-qualified one also needs dbo, or wrapNested to give back a different
					// node.
					if (StringUtils2.indexOf(context.getColumnNames(null), table.getName()) >= 0 && (dbo || table.getSchema() == null || context.wrapNested(table, false) != table))
					{
						found = true;
					}
				}
			}
			// Join conditions, select items, WHERE and HAVING are searched only when deep.
			if (deep && table.getJoinCondition() != null)
			{
				visit(contexts, table.getJoinCondition());
			}
		}
		if (deep)
		{
			for (LeafNode item : select.getSelectItems())
			{
				visit(contexts, item);
			}
			visit(contexts, select.getWhere());
			visit(contexts, select.getHaving());
		}
	}

	/** The subqueries of an expression. */
	private void visit(List<DataContext> contexts, ChildNode node) throws Exception
	{
		if (node == null)
		{
			return;
		}
		// A subquery is searched as a select; its operands are not walked further.
		if (node instanceof SubqueryItem)
		{
			visit(contexts, ((SubqueryItem) node).getQuery());
			return;
		}
		for (ChildNode operand : node.getOperands())
		{
			visit(contexts, operand);
		}
	}
}
