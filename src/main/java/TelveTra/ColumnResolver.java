package TelveTra;

import java.util.List;

/**
 * Checks that every qualified name of a body refers to one of its table references, or to one
 * of an enclosing body registered in the context.
 */
final class ColumnResolver extends ScopeVisitor
{
	public ColumnResolver(ScopeVisitor parent, List<Exception> errors)
	{
		super(parent, errors);
	}

	/**
	 * Resolves a name against a select list: the item whose alias or name matches (ignoring case),
	 * else the name itself.
	 */
	public static LeafNode resolve(LeafNode node, CloneableList<LeafNode> columns)
	{
		// Only bare names are looked up; any other item comes back unchanged.
		if (!(node instanceof NameItem))
			return node;
		String name = node.getName();
		// Aliases get a pass of their own first, so an alias wins over an earlier item with that
		// plain name: with "b AS a, a", the name a resolves to the first item.
		for (LeafNode column : columns) {
			if (column.hasAlias() && column.getAlias().equalsIgnoreCase(name))
				return column;
		}
		for (LeafNode column : columns) {
			if (column instanceof NameItem && column.getName().equalsIgnoreCase(name))
				return column;
		}
		// No match gives back the name itself, never null.
		return node;
	}

	@Override
	public void visit(TreeNode node, ResolveContext context) throws Exception
	{
		// Both sides of a union are checked against the same enclosing context.
		if (node instanceof UnionNode) {
			visit(((UnionNode) node).getLeft(), context);
			visit(((UnionNode) node).getRight(), context);
			return;
		}
		if (!(node instanceof ContainerNode))
			return;
		ContainerNode body = (ContainerNode) node;
		for (LeafNode leaf : body.getLeaves()) {
			ScopeNode qualifier = leaf.getScope();
			// Unqualified names are not checked here.
			if (qualifier == null)
				continue;
			// An unknown reference is collected, not thrown, so one pass reports every one; a null
			// context means there is no enclosing body.
			if (TreeWalker.findTable(body, qualifier.getReferenceName()) == null
				&& (context == null || context.findScope(qualifier.getReferenceName()) == null))
				errors.add(new ProcessingException("ColumnResolver", "Unknown table reference '" + qualifier.getReferenceName() + "' in '" + leaf.toSql() + "'."));
		}
		// Nested bodies are checked with the same context as this one.
		for (RowFilter nested : TreeWalker.nestedBodies(body))
			visit(nested, context);
	}
}
