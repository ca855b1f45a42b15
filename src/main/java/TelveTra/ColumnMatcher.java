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
		// The rule is kept in KeyColumns.isKey; this only forwards.
		return KeyColumns.isKey(column, conversion);
	}
}
