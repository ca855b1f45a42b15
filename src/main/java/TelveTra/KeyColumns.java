package TelveTra;

/**
 * Which columns match rows of a change: in key mode 1 the columns the context names (case
 * ignored), else the columns that are keys.
 */
final class KeyColumns
{
	private KeyColumns()
	{
	}

	public static boolean isKey(ColumnInfo2 column, ConversionContext context)
	{
		// In key mode 1 only the named columns are keys: a column marked as a key but not named is
		// not one.
		if (context != null && context.keyMode == 1 && context.keyColumns != null)
		{
			for (String key : context.keyColumns)
			{
				if (key != null && key.equalsIgnoreCase(column.getName()))
					return true;
			}
			return false;
		}
		return column.isKey();
	}
}
