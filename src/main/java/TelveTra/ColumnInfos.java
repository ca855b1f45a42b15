package TelveTra;

/**
 * Makes the columns a result set describes from the columns its source gives.
 */
final class ColumnInfos
{
	private ColumnInfos()
	{
	}

	/**
	 * The source column as the result's column at a position: under the table name and alias the
	 * query reads it through (null for none), its name, and the label the query gives it (its
	 * alias, null for none); type, sizes, flags and properties as the source has them.
	 */
	static ColumnInfo2 create(int index, String tableName, String tableAlias, String columnName, String label, ColumnInfo2 source)
	{
		// Catalog and schema come from the source; table name, alias, column name and label come
		// from the query.
		BasicColumnInfo column = new BasicColumnInfo(index, source.getCatalog(), source.getSchema(), tableName, tableAlias, columnName, label,
			source.getDataType(), source.getNullability(), source.getLength(), source.getPrecision(), source.getScale(), source.isCaseSensitive(),
			source.isCurrency(), source.isSigned(), source.isReadOnly(), source.isSearchable(), source.isKey(), source.isAutoIncrement(),
			source.getDefaultValue(), source.getDescription(), source.getProperties());
		// These fields are not taken by the constructor and are copied here.
		column.typeName = source.getTypeName();
		column.radix = source.getRadix();
		column.format = source.getFormat();
		column.uidType = source.getUidType();
		column.identity = source.isIdentity();
		return column;
	}
}
