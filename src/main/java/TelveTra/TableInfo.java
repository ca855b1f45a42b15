package TelveTra;

import java.util.List;

/**
 * The columns of a table, looked up by name (ignoring case).
 */
class TableInfo
{
	private final List<? extends ColumnInfo2> columns;

	TableInfo(List<? extends ColumnInfo2> columns)
	{
		this.columns = columns;
	}

	public boolean hasColumn(String name)
	{
		return getColumn(name) != null;
	}

	/** The column of that name, or null. */
	public ColumnInfo2 getColumn(String name)
	{
		for (ColumnInfo2 column : columns)
		{
			// A column without a name never matches, nor does a null name; the first
			// case-insensitive match wins.
			if (column.getName() != null && column.getName().equalsIgnoreCase(name))
			{
				return column;
			}
		}
		return null;
	}
}
