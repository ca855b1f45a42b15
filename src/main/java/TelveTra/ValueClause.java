package TelveTra;

/**
 * The column values of an INSERT, each named by its column: for VALUES the first row's values;
 * for a SELECT the columns it fills (those the INSERT names, else the SELECT's items), each NULL
 * until the SELECT's rows are bound.
 */
class ValueClause
{
	private final InsertStatement insert;

	ValueClause(InsertStatement insert)
	{
		this.insert = insert;
	}

	public CloneableList<LeafNode> getItems()
	{
		// With VALUES the statement's own list is returned, not a copy.
		if (insert.getSelect() == null)
		{
			return insert.getValues();
		}
		CloneableList<LeafNode> items = new CloneableList<LeafNode>();
		if (!insert.getColumnNames().isEmpty())
		{
			for (String column : insert.getColumnNames())
			{
				items.add(new ColumnValue(column, null));
			}
		}
		else
		{
			for (LeafNode item : insert.getSelect().getSelectItems())
			{
				// Marker items are kept as they are; every other item becomes a NULL value named
				// by its identifier.
				items.add(item instanceof MarkerNode ? item : new ColumnValue(item.getIdentifier(), null));
			}
		}
		return items;
	}
}
