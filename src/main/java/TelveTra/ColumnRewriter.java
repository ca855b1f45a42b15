/*
 * Gives each column reference in a select statement the exact spelling and SQL type of the table
 * column it matches. The public rewrite handles the select list, WHERE, GROUP BY with HAVING, and
 * ORDER BY in turn. The private rewrite descends each expression tree and rebuilds it through
 * withOperands, with find doing the lookup among the ColumnSet values keyed by table name.
 */
package TelveTra;

import java.util.Hashtable;

/**
 * Gives each column a statement names the exact name and the SQL type of the table column it
 * refers to, in the select list, WHERE, GROUP BY, HAVING and ORDER BY.
 */
class ColumnRewriter
{
	private final Hashtable tableColumns;

	/** The columns by table name (ColumnSet values). */
	ColumnRewriter(ConnectionHolder connection, Hashtable tableColumns)
	{
		this.tableColumns = tableColumns;
	}

	private ColumnInfo2 find(NameItem item)
	{
		String table = item.getQualifier() == null ? null : item.getQualifier().getName();
		for (Object key : tableColumns.keySet())
		{
			for (ColumnInfo2 column : ((ColumnSet) tableColumns.get(key)).getColumns())
			{
				// A qualifier matches either the table key or the column's table alias. With no
				// qualifier, the first column of that name wins, so if two tables both hold id,
				// whichever table the Hashtable's key order reaches first is used.
				if (column.getName().equalsIgnoreCase(item.getName()) && (table == null || table.equalsIgnoreCase((String) key) || table.equalsIgnoreCase(column.getTableAlias())))
				{
					return column;
				}
			}
		}
		return null;
	}

	private ChildNode rewrite(ChildNode node)
	{
		// A subquery is returned whole, so its columns are not resolved against these tables.
		if (node == null || node instanceof SubqueryItem)
		{
			return node;
		}
		if (node instanceof NameItem)
		{
			NameItem item = (NameItem) node;
			ColumnInfo2 column = find(item);
			if (column == null)
			{
				return node;
			}
			// The new item keeps the original qualifier but takes the column's own spelling, so a
			// reference to id on column ID becomes ID; any alias is carried over.
			NameItem typed = new NameItem(item.getQualifier(), column.getName(), column.getDataType());
			return item.hasAlias() ? typed.withAlias(item.getAlias()) : typed;
		}
		CloneableList<ChildNode> operands = node.getOperands();
		if (operands.isEmpty())
		{
			return node;
		}
		CloneableList<ChildNode> rewritten = new CloneableList<ChildNode>();
		for (ChildNode operand : operands)
		{
			rewritten.add(rewrite(operand));
		}
		return node.withOperands(rewritten);
	}

	void rewrite(ScalarStmt statement)
	{
		if (!(statement.getSelect() instanceof ContainerNode))
		{
			return;
		}
		ContainerNode select = (ContainerNode) statement.getSelect();
		CloneableList<LeafNode> items = new CloneableList<LeafNode>();
		for (LeafNode item : select.getSelectItems())
		{
			ChildNode rewritten = rewrite(item);
			// A rewritten item that is no longer a LeafNode can't go in the select list, so the
			// original item stays.
			items.add(rewritten instanceof LeafNode ? (LeafNode) rewritten : item);
		}
		select.setColumns(items);
		if (select.getWhere() != null)
		{
			select.setWhere((RefNode) rewrite(select.getWhere()));
		}
		CloneableList<ChildNode> groupBy = new CloneableList<ChildNode>();
		for (ChildNode key : select.getGroupBy())
		{
			groupBy.add(rewrite(key));
		}
		select.setGroupBy(groupBy, select.getHaving() == null ? null : (RefNode) rewrite(select.getHaving()));
		CloneableList<OrderItem> orderBy = new CloneableList<OrderItem>();
		for (OrderItem order : select.getOrderBy())
		{
			orderBy.add(new OrderItem(rewrite(order.getExpression()), order.isDescending(), order.getNullOrder(), order.getCollation()));
		}
		select.setOrderBy(orderBy);
	}
}
