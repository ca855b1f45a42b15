package TelveTra;

/**
 * The columns of a plan's rows, as a metadata source: the column a select item names is looked
 * up among them (by name, case ignored; by table or alias too where a table is given).
 */
class PlanMetadata implements ColumnMetadataProvider
{
	private final ColumnInfo2[] columns;

	public PlanMetadata(ColumnInfo2[] columns)
	{
		this.columns = columns == null ? new ColumnInfo2[0] : columns;
	}

	public ColumnInfo2[] getColumns()
	{
		return columns;
	}

	public ColumnInfo2 findColumn(ScopeNode table, LeafNode item)
	{
		String qualifier = table == null ? null : table.getReferenceName();
		for (ColumnInfo2 column : columns)
		{
			if (item.getName() != null && item.getName().equalsIgnoreCase(column.getName())
				&& (qualifier == null || qualifier.equalsIgnoreCase(column.getTableAlias()) || qualifier.equalsIgnoreCase(column.getTable())))
			{
				return column;
			}
		}
		return null;
	}
}
