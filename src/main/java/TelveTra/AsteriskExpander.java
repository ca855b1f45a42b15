package TelveTra;

/**
 * Replaces the * of a SELECT's list with the columns of its tables, each qualified by its
 * table's name or alias.
 */
final class AsteriskExpander
{
	private AsteriskExpander()
	{
	}

	/** The statement with its * expanded, or the statement itself where there is nothing to expand. */
	static ScalarStmt expand(ScalarStmt statement, QueryHandlerBase handler) throws Exception
	{
		if (!(statement.getSelect() instanceof ContainerNode))
		{
			return statement;
		}
		ContainerNode select = (ContainerNode) statement.getSelect();
		boolean star = false;
		for (LeafNode item : select.getSelectItems())
		{
			star |= item instanceof MarkerNode;
		}
		// A single table with a filter leaves the whole list unexpanded.
		for (ScopeNode table : select.getTables())
		{
			if (table.getFilter() != null)
			{
				// A nested SELECT's columns are known only when it runs.
				return statement;
			}
		}
		if (!star)
		{
			return statement;
		}
		CloneableList<LeafNode> items = new CloneableList<LeafNode>();
		for (LeafNode item : select.getSelectItems())
		{
			if (!(item instanceof MarkerNode))
			{
				items.add(item);
				continue;
			}
			ScopeNode qualifier = item.getScope();
			for (ScopeNode table : select.getTables())
			{
				// An unqualified * takes every table. A qualified t.* takes only tables whose name
				// or alias matches t, ignoring case. Columns come in table order, then column
				// order.
				if (qualifier == null || qualifier.getName().equalsIgnoreCase(table.getReferenceName()))
				{
					for (ColumnInfo2 column : handler.getTableColumns(table))
					{
						items.add(new NameItem(new ScopeNode(table.getReferenceName()), column.getName(), column.getDataType()));
					}
				}
			}
		}
		// The statement is cloned, so the one passed in keeps its *.
		Statement2 copy = (Statement2) statement.getStatement().clone();
		((ContainerNode) copy.getSelectQuery()).setColumns(items);
		((ContainerNode) copy.getSelectQuery()).setExpanded(true);
		return new ScalarStmt(copy);
	}
}
