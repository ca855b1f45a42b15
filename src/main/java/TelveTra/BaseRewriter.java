package TelveTra;

/**
 * Rewrites a parsed statement for a provider's database before it is written: each expression,
 * from the innermost out, passes rewriteChild, each select item rewriteLeaf, and each query body
 * rewriteFilter. The base changes nothing but, with removeOrderBy, drops an ORDER BY that no row
 * range needs; removeBraces has the written text quote names in double quotes instead of [brackets].
 */
public class BaseRewriter
{
	/**
	 * The provider's rewrite hooks can use this database driver.
	 */
	protected final BaseDriver provider;
	protected final boolean removeOrderBy;
	protected final boolean removeBraces;

	public BaseRewriter(BaseDriver provider, boolean removeOrderBy, boolean removeBraces)
	{
		this.provider = provider;
		this.removeOrderBy = removeOrderBy;
		this.removeBraces = removeBraces;
	}

	public boolean removesBraces()
	{
		return removeBraces;
	}

	/** Rewrites the tree in place (select items, WHERE, derived tables, set operands); gives it back. */
	public TreeNode rewrite(TreeNode node) throws Exception
	{
		if (node instanceof UnionNode)
		{
			rewrite(((UnionNode) node).getLeft());
			rewrite(((UnionNode) node).getRight());
		}
		else if (node instanceof ContainerNode)
		{
			ContainerNode body = (ContainerNode) node;
			// leaf can hand back a different node than it got, so the items are gathered in a new
			// list and set as the columns.
			CloneableList<LeafNode> items = new CloneableList<LeafNode>();
			for (LeafNode item : body.getSelectItems())
				items.add(leaf(item));
			body.setColumns(items);
			if (body.getWhere() != null)
			{
				ChildNode where = child(body.getWhere());
				// The WHERE is replaced only when the rewritten expression is still a RefNode; any
				// other result leaves the original WHERE in place.
				if (where instanceof RefNode)
					body.setWhere((RefNode) where);
			}
			for (ScopeNode table : body.getTables())
			{
				// A derived table's query is rewritten in place, so the return value is not
				// needed.
				if (table.getFilter() != null)
					rewrite(table.getFilter());
			}
		}
		else if (node instanceof InsertStatement && ((InsertStatement) node).getSelect() != null)
		{
			rewrite(((InsertStatement) node).getSelect());
		}
		// rewriteFilter runs after the parts below have been rewritten, and for every node kind,
		// unions and inserts included.
		if (node != null)
			rewriteFilter(node);
		return node;
	}

	/** A node whose operands were rewritten, then the node itself. */
	private ChildNode child(ChildNode node) throws Exception
	{
		return rewriteChild(withRewrittenOperands(node));
	}

	/** The node as a copy whose operands were rewritten; the node itself where it has none. */
	private ChildNode withRewrittenOperands(ChildNode node) throws Exception
	{
		CloneableList<ChildNode> operands = node.getOperands();
		// With no operands the same node comes back, not a copy, so a rewriteChild override sees
		// the original leaf nodes.
		if (operands.isEmpty())
			return node;
		CloneableList<ChildNode> rewritten = new CloneableList<ChildNode>();
		for (ChildNode operand : operands)
			rewritten.add(child(operand));
		return node.withOperands(rewritten);
	}

	/** A select item as a copy whose operands were rewritten, then the item itself. */
	private LeafNode leaf(LeafNode item) throws Exception
	{
		ChildNode node = withRewrittenOperands(item);
		// When the copy is no longer a LeafNode, it is wrapped as an ExpressionItem that keeps the
		// item's alias.
		return rewriteLeaf(node instanceof LeafNode ? (LeafNode) node : new ExpressionItem(node, item.getAlias()));
	}

	/** An expression as the provider's database writes it; the base keeps it as it is. */
	protected ChildNode rewriteChild(ChildNode node) throws Exception
	{
		return node;
	}

	/** A select item as the provider's database writes it; the base keeps it as it is. */
	protected LeafNode rewriteLeaf(LeafNode node) throws Exception
	{
		return node;
	}

	/** Changes the row range or order of a query body; whether it changed anything. */
	protected boolean rewriteFilter(TreeNode node) throws Exception
	{
		if (removeOrderBy && node instanceof RowFilter)
		{
			RowFilter body = (RowFilter) node;
			// An ORDER BY stays when there is a LIMIT or OFFSET, since those pick rows by that
			// order; an empty one is left alone and reports no change.
			if (!body.getOrderBy().isEmpty() && body.getLimit() == null && body.getOffset() == null)
			{
				body.setOrderBy(null);
				return true;
			}
		}
		return false;
	}
}
