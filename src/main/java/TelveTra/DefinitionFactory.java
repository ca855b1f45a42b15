package TelveTra;

/**
 * Makes a column definition from another: the same column under the given name and type name,
 * of the given table, with the given size and precision.
 */
final class DefinitionFactory
{
	private DefinitionFactory()
	{
	}

	public static ColumnInfo2 create(String name, String typeName, String table, int size, int precision, ColumnInfo2 base)
	{
		ResultColumnInfo column = new ResultColumnInfo(base);
		column.name = name;
		// Name and label both take the new name; fields not set here come from base.
		column.label = name;
		column.typeName = typeName;
		column.table = table;
		column.length = size;
		column.precision = precision;
		return column;
	}
}
