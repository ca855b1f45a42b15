package TelveTra;

/**
 * A query body that yields rows: a plain select (ContainerNode) or a set operation (UnionNode).
 * ORDER BY, LIMIT and OFFSET belong to every body.
 */
public abstract class RowFilter extends TreeNode implements ScopeBody
{
	/**
	 * Never null, since setOrderBy turns null into an empty list; writeTail relies on this.
	 */
	protected CloneableList<OrderItem> orderBy = new CloneableList<OrderItem>();
	protected ChildNode limit;
	protected ChildNode offset;

	/** The select list. */
	public abstract CloneableList<LeafNode> getSelectItems();

	public CloneableList<LeafNode> selectItems()
	{
		return getSelectItems();
	}

	public CloneableList<LeafNode> getItems()
	{
		return getSelectItems();
	}

	/** Every table reference of FROM, in order. */
	public abstract CloneableList<ScopeNode> getTables();

	public abstract RefNode getWhere();

	public abstract CloneableList<ChildNode> getGroupBy();

	public abstract RefNode getHaving();

	public abstract boolean isDistinct();

	@Override
	public CloneableList<LeafNode> getLeaves()
	{
		return getSelectItems();
	}

	/** The columns a result set over the select gives: its select list (getLeaves may hold more). */
	@Override
	public CloneableList<LeafNode> getColumns()
	{
		return getSelectItems();
	}

	/** The first table reference of FROM, or null. */
	@Override
	public ScopeNode getScope()
	{
		CloneableList<ScopeNode> tables = getTables();
		// Null when FROM has no table reference.
		return tables.isEmpty() ? null : tables.get(0);
	}

	public ScopeNode getSource()
	{
		return getScope();
	}

	public ScopeNode source()
	{
		return getSource();
	}

	/** The joins of FROM, one for each reference joined to the one before it. */
	public CloneableList<JoinItem> joins()
	{
		CloneableList<JoinItem> list = new CloneableList<JoinItem>();
		for (ScopeNode table : getTables()) {
			// A comma and a missing join type are not joins; each join pairs a table with its
			// parent.
			if (table.getJoinType() != null && table.getJoinType() != JoinType.COMMA)
				list.add(new JoinItem(table.getParent(), table));
		}
		return list;
	}

	@Override
	public boolean isJoin()
	{
		// Any second table reference counts, comma lists included.
		return getTables().size() > 1;
	}

	public RefNode where()
	{
		return getWhere();
	}

	public RefNode getCriteria()
	{
		return getWhere();
	}

	public CloneableList<ChildNode> groupBy()
	{
		return getGroupBy();
	}

	public RefNode having()
	{
		return getHaving();
	}

	public CloneableList<OrderItem> getOrderBy()
	{
		return orderBy;
	}

	public CloneableList<OrderItem> orderBy()
	{
		return getOrderBy();
	}

	public void setOrderBy(CloneableList<OrderItem> orderBy)
	{
		this.orderBy = orderBy == null ? new CloneableList<OrderItem>() : orderBy;
	}

	/** The LIMIT (or TOP) expression, or null. */
	public ChildNode getLimit()
	{
		return limit;
	}

	public ChildNode limit()
	{
		return getLimit();
	}

	public void setLimit(ChildNode limit)
	{
		this.limit = limit;
	}

	/** The row limit when it is a literal, else -1. */
	public int getLimitCount()
	{
		// Only a literal LIMIT gives a count; a parameter or an expression gives -1.
		return limit != null && limit.isLiteral() ? limit.getValue().toInt(-1) : -1;
	}

	public int getLimitValue()
	{
		return getLimitCount();
	}

	public ChildNode getOffset()
	{
		return offset;
	}

	public ChildNode offset()
	{
		return getOffset();
	}

	public void setOffset(ChildNode offset)
	{
		this.offset = offset;
	}

	/** The count of rows returned: the LIMIT. */
	public ChildNode getUpper()
	{
		return getLimit();
	}

	/** The count of rows skipped: the OFFSET. */
	public ChildNode getLower()
	{
		return getOffset();
	}

	/** Takes the row range of a filter as the body's OFFSET and LIMIT. */
	public void setFilter(FilterBuilder filter)
	{
		// Both are replaced, and a null in the filter clears the body's value.
		setOffset(filter.getLower());
		setLimit(filter.getUpper());
	}

	/** Appends ORDER BY, LIMIT and OFFSET to the SQL of the body. */
	protected void writeTail(StringBuilder sb)
	{
		if (!orderBy.isEmpty()) {
			sb.append(" ORDER BY ");
			for (int i = 0; i < orderBy.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(orderBy.get(i).toSql());
			}
		}
		// LIMIT is written before OFFSET.
		if (limit != null)
			sb.append(" LIMIT ").append(limit.toSql());
		if (offset != null)
			sb.append(" OFFSET ").append(offset.toSql());
	}

	@Override
	public Object clone()
	{
		RowFilter copy = (RowFilter) super.clone();
		// A new list lets the copy's ORDER BY change apart from this one; the items are shared.
		copy.orderBy = new CloneableList<OrderItem>();
		copy.orderBy.addAll(orderBy);
		return copy;
	}
}
