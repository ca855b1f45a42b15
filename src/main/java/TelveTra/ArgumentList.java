package TelveTra;

/**
 * The columns of a row, looked up by name (ignoring case), optionally within a table.
 */
final class ArgumentList
{
	private final ColumnInfo2[] columns;

	ArgumentList(ColumnInfo2[] columns)
	{
		// A null array behaves as no columns.
		this.columns = columns == null ? new ColumnInfo2[0] : columns;
	}

	/** The 0-based position of the column, or -1; a null table matches any. */
	public int indexOf(String name, String table)
	{
		// The first match wins when names repeat. A null name throws NullPointerException.
		for (int i = 0; i < columns.length; i++)
		{
			if (name.equalsIgnoreCase(columns[i].getName()) && (table == null || table.equalsIgnoreCase(columns[i].getTable())))
				return i;
		}
		return -1;
	}
}
