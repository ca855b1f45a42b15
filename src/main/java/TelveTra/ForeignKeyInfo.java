package TelveTra;

/**
 * A column of a foreign key and the column it references, as sys_foreignkeys lists it.
 */
class ForeignKeyInfo extends ResourceInfo
{
	public ForeignKeyInfo(TelveTra.Record row)
	{
		super(row);
	}

	public String getCatalog()
	{
		return getProperty("CatalogName");
	}

	public String getSchema()
	{
		return getProperty("SchemaName");
	}

	public String getTable()
	{
		return getProperty("TableName");
	}

	public String getColumn()
	{
		return getProperty("ColumnName");
	}

	public String getPrimaryKeyName()
	{
		// The name of the referenced key; ForeignKeyName names the key this column is part of.
		return getProperty("PrimaryKeyName");
	}

	public String getForeignKeyName()
	{
		return getProperty("ForeignKeyName");
	}

	/**
	 * The Referenced getters describe the column on the referenced key's side.
	 */
	public String getReferencedCatalog()
	{
		return getProperty("ReferencedCatalogName");
	}

	public String getReferencedSchema()
	{
		return getProperty("ReferencedSchemaName");
	}

	public String getReferencedTable()
	{
		return getProperty("ReferencedTableName");
	}

	public String getReferencedColumn()
	{
		return getProperty("ReferencedColumnName");
	}

	/** The position of the column in the key, from 1. */
	public int getKeySeq()
	{
		// 1 is passed to toInt as the default, the first position.
		return StringUtils2.toInt(getProperty("KeySeq"), 1);
	}
}
