package TelveTra;

/**
 * Tells the columns rows are matched by: with keyMode 1 the conversion's key columns (names
 * compared ignoring case), else the table's primary key.
 */
public final class ColumnMatcher
{
	private ColumnMatcher()
	{
	}

	public static boolean matches(FieldDefinition column, ConversionContext conversion)
	{
		if (conversion != null && conversion.keyMode == 1 && conversion.keyColumns != null)
		{
			for (String key : conversion.keyColumns)
			{
				if (key != null && key.equalsIgnoreCase(column.getName()))
					return true;
			}
			return false;
		}
		return column.isKey();
	}
}
