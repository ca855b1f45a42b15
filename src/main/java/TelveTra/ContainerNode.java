package TelveTra;

/**
 * A plain SELECT: its select list, FROM references, WHERE, GROUP BY, HAVING and the ORDER BY,
 * LIMIT and OFFSET of RowFilter.
 */
public class ContainerNode extends RowFilter
{
	private CloneableList<LeafNode> columns = new CloneableList<LeafNode>();
	private CloneableList<LeafNode> children = new CloneableList<LeafNode>();
	private CloneableList<ScopeNode> tables = new CloneableList<ScopeNode>();
	private CloneableList<ChildNode> arguments = new CloneableList<ChildNode>();
	private RefNode where;
	private CloneableList<ChildNode> groupBy = new CloneableList<ChildNode>();
	private RefNode having;
	private boolean distinct;
	private boolean expanded;

	/** A select reading from the given table (null: no FROM). */
	public ContainerNode(ScopeNode from)
	{
		setFrom(from);
	}

	@Override
	public CloneableList<LeafNode> getSelectItems()
	{
		return columns;
	}

	/**
	 * The items the body asks its source for, a list of their own made from the select list: a
	 * step that finds them naming every column clears it, which leaves the select list as it is.
	 */
	public CloneableList<LeafNode> getChildren()
	{
		return children;
	}

	/**
	 * A null list becomes an empty one; children is rebuilt as a copy of the new list.
	 */
	public void setColumns(CloneableList<LeafNode> columns)
	{
		this.columns = columns == null ? new CloneableList<LeafNode>() : columns;
		this.children = new CloneableList<LeafNode>();
		this.children.addAll(this.columns);
		// expanded starts true exactly when the list holds a '*' item; setExpanded can change it
		// later.
		this.expanded = getWildcard() != null;
	}

	/**
	 * Replaces the select list too, not only the children.
	 */
	public void setChildren(CloneableList<LeafNode> children)
	{
		setColumns(children);
	}

	/** The '*' item of the select list, or null. */
	public MarkerNode getWildcard()
	{
		// The first MarkerNode found wins.
		for (LeafNode leaf : columns) {
			if (leaf instanceof MarkerNode)
				return (MarkerNode) leaf;
		}
		return null;
	}

	/** True while the select list still stands for more columns than it names ('*'). */
	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	/** Every item used in the body: select list, WHERE, GROUP BY, HAVING and ORDER BY. */
	@Override
	public CloneableList<LeafNode> getLeaves()
	{
		// Built anew by walking the tree on every call.
		return TreeWalker.collectLeaves(this);
	}

	@Override
	public CloneableList<ScopeNode> getTables()
	{
		return tables;
	}

	public ScopeNode getFromClause()
	{
		return getScope();
	}

	/** Makes the given table the only reference of FROM. */
	public void setFrom(ScopeNode from)
	{
		// A new list is made, so earlier references and their join links leave FROM.
		tables = new CloneableList<ScopeNode>();
		if (from != null)
			tables.add(from);
	}

	public void setScope(ScopeNode scope)
	{
		setFrom(scope);
	}

	/** Adds a reference to FROM, joined to the last one (a null join type adds it after a comma). */
	public void addTable(ScopeNode table, JoinType joinType, ChildNode condition)
	{
		// The first reference gets no join; each later one is joined to the one added before it.
		if (!tables.isEmpty())
			table.setJoin(tables.get(tables.size() - 1), joinType == null ? JoinType.COMMA : joinType, condition);
		tables.add(table);
	}

	/** The values given to the source when it is called with arguments: 'FROM f(a, b)'. */
	public CloneableList<ChildNode> getArguments()
	{
		return arguments;
	}

	@Override
	public RefNode getWhere()
	{
		return where;
	}

	public void setWhere(RefNode where)
	{
		this.where = where;
	}

	public void setCriteria(RefNode criteria)
	{
		setWhere(criteria);
	}

	@Override
	public CloneableList<ChildNode> getGroupBy()
	{
		return groupBy;
	}

	@Override
	public RefNode getHaving()
	{
		return having;
	}

	public void setGroupBy(CloneableList<ChildNode> groupBy, RefNode having)
	{
		this.groupBy = groupBy == null ? new CloneableList<ChildNode>() : groupBy;
		this.having = having;
	}

	@Override
	public boolean isDistinct()
	{
		return distinct;
	}

	public void setDistinct(boolean distinct)
	{
		this.distinct = distinct;
	}

	@Override
	public void accept(TreeNodeVisitor visitor) throws ProcessingException
	{
		// Only references that start a comma-separated group are visited as scopes; joined ones
		// reach the visitor through joins() as spans.
		for (ScopeNode table : tables) {
			if (table.getJoinType() == null || table.getJoinType() == JoinType.COMMA)
				visitor.visitScope(table);
		}
		for (JoinItem join : joins())
			visitor.visitSpan(join);
		// Order: scopes and spans first, then the node, its items, then the subquery conditions.
		visitor.visitNode(this);
		for (LeafNode leaf : getLeaves())
			visitor.visitLeaf(leaf);
		for (RefNode ref : TreeWalker.collectSubqueryConditions(this))
			visitor.visitRef(ref);
	}

	@Override
	public String toSql()
	{
		StringBuilder sb = new StringBuilder("SELECT ");
		if (distinct)
			sb.append("DISTINCT ");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(columns.get(i).toItemSql());
		}
		if (!tables.isEmpty()) {
			sb.append(" FROM ");
			for (int i = 0; i < tables.size(); i++) {
				ScopeNode table = tables.get(i);
				if (i > 0)
					sb.append(table.getJoinType() == JoinType.COMMA ? ", " : " " + table.getJoinType().toSql() + " ");
				sb.append(SqlWriter.formatScope(table));
				// Arguments belong to the first reference and are written right after it.
				if (i == 0 && !arguments.isEmpty()) {
					for (ChildNode argument : arguments)
						sb.append(argument.toSql());
				}
				// ON is written only for joined references that carry a condition.
				if (i > 0 && table.getJoinCondition() != null)
					sb.append(" ON ").append(table.getJoinCondition().toSql());
			}
		}
		if (where != null)
			sb.append(" WHERE ").append(where.toSql());
		if (!groupBy.isEmpty()) {
			sb.append(" GROUP BY ");
			for (int i = 0; i < groupBy.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(groupBy.get(i).toSql());
			}
		}
		if (having != null)
			sb.append(" HAVING ").append(having.toSql());
		// Adds the ORDER BY, LIMIT and OFFSET kept by RowFilter.
		writeTail(sb);
		return sb.toString();
	}

	@Override
	public Object clone()
	{
		// Each list is copied, so adding to or removing from the copy's lists leaves this node's
		// alone; the items in them stay shared.
		ContainerNode copy = (ContainerNode) super.clone();
		copy.columns = new CloneableList<LeafNode>();
		copy.columns.addAll(columns);
		copy.children = new CloneableList<LeafNode>();
		copy.children.addAll(children);
		copy.tables = new CloneableList<ScopeNode>();
		copy.tables.addAll(tables);
		copy.groupBy = new CloneableList<ChildNode>();
		copy.groupBy.addAll(groupBy);
		copy.arguments = new CloneableList<ChildNode>();
		copy.arguments.addAll(arguments);
		return copy;
	}
}
