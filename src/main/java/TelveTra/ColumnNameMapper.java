package TelveTra;

/**
 * Maps a column name to the form a database stores: a database that keeps no mixed case stores
 * names in its one case.
 */
final class ColumnNameMapper
{
	private ColumnNameMapper()
	{
	}

	public static String map(String name, ColumnFlags flags)
	{
		// A database that stores or supports mixed case gets the name as given.
		if (name == null || flags == null || flags.fourthFlag() || flags.thirdFlag())
			return name;
		// Upper case wins when both the upper and the lower flag are set. The default locale is
		// used.
		if (flags.secondFlag())
			return name.toUpperCase();
		if (flags.firstFlag())
			return name.toLowerCase();
		return name;
	}
}
