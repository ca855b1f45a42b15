package TelveTra;

/**
 * Describes the columns a query's items name: the column of an item, looked up in a table
 * reference (null: without one); null where there is none.
 */
interface ColumnMetadataProvider
{
	/**
	 * With a null table the item is looked up without a table reference. Returns null when no
	 * column matches.
	 */
	ColumnInfo2 findColumn(ScopeNode table, LeafNode item) throws Exception;
}
