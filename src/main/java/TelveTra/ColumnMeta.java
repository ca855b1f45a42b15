package TelveTra;

/**
 * What a result set keeps on a query item once its column is found: the column's metadata, the
 * label the item's value goes by, and the extension that says the value is read from the row's
 * record by label (null for none).
 */
class ColumnMeta
{
	/**
	 * Label and extension are set after the column is found; the metadata itself stays fixed.
	 */
	public String label;

	public String extension;

	private final ColumnInfo2 columnInfo;

	ColumnMeta(ColumnInfo2 columnInfo)
	{
		this.columnInfo = columnInfo;
	}

	public ColumnInfo2 getColumnInfo()
	{
		return columnInfo;
	}
}
