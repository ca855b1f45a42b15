/*
 * Walks each SELECT body, and both sides of a union, and adds problems to the shared error list
 * instead of throwing, so that every faulty join is reported. From the second table on, a join
 * that is not comma, CROSS or NATURAL must have ON. Each qualified column in an ON must name a
 * table joined at or before that point, or one the context's scopes know.
 */
package TelveTra;

import java.util.List;

/**
 * Checks the joins of a body: an inner or outer join needs an ON condition, and the condition may
 * only name the tables joined so far.
 */
final class JoinResolver extends ScopeVisitor
{
	public JoinResolver(ScopeVisitor parent, List<Exception> errors)
	{
		super(parent, errors);
	}

	@Override
	public void visit(TreeNode node, ResolveContext context) throws Exception
	{
		if (node instanceof UnionNode) {
			visit(((UnionNode) node).getLeft(), context);
			visit(((UnionNode) node).getRight(), context);
			return;
		}
		if (!(node instanceof ContainerNode))
			return;
		CloneableList<ScopeNode> tables = ((ContainerNode) node).getTables();
		// Starts at 1 because the first table has no join before it.
		for (int i = 1; i < tables.size(); i++) {
			ScopeNode table = tables.get(i);
			JoinType type = table.getJoinType();
			ChildNode condition = table.getJoinCondition();
			if (condition == null) {
				if (type != JoinType.COMMA && type != JoinType.CROSS && type != JoinType.NATURAL)
					errors.add(new ProcessingException("JoinResolver", type.toSql() + " " + table.getReferenceName() + " needs an ON condition."));
				continue;
			}
			for (LeafNode leaf : TreeWalker.collectLeaves(condition)) {
				ScopeNode qualifier = leaf.getScope();
				// Unqualified columns are not checked.
				if (qualifier == null)
					continue;
				boolean known = false;
				// j <= i takes in the joined table itself, so ON t2.x = t1.y is accepted on t2.
				for (int j = 0; j <= i && !known; j++)
					known = qualifier.getReferenceName().equalsIgnoreCase(tables.get(j).getReferenceName());
				if (!known && (context == null || context.findScope(qualifier.getReferenceName()) == null))
					errors.add(new ProcessingException("JoinResolver", "The ON condition of " + table.getReferenceName() + " names '" + qualifier.getReferenceName() + "', which is not joined yet."));
			}
		}
	}
}
