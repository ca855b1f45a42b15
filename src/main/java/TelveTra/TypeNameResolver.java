package TelveTra;

/**
 * The type name a column is listed with: the name its source gives it, else its SQL type's name.
 */
final class TypeNameResolver
{
	private TypeNameResolver()
	{
	}

	public static String resolve(ColumnInfo2 column, TypeInfoBase types)
	{
		// A missing or empty name from the source falls back to the name of the SQL type.
		return StringUtils2.defaultIfEmpty(column.getTypeName(), types.getTypeName(column.getDataType()));
	}
}
