package TelveTra;

/**
 * A parameter of a stored procedure (an input or output its script declares), as
 * sys_procedureparameters lists it.
 */
class ProcedureParameter extends ResourceInfo
{
	public ProcedureParameter(TelveTra.Record row)
	{
		super(row);
	}

	private int number(String name, int fallback)
	{
		return StringUtils2.toInt(getProperty(name), fallback);
	}

	public String getCatalog()
	{
		return getProperty("CatalogName");
	}

	public String getSchema()
	{
		return getProperty("SchemaName");
	}

	public String getProcedureName()
	{
		return getProperty("ProcedureName");
	}

	public String getName()
	{
		return getProperty("ColumnName");
	}

	/** As DatabaseMetaData.getProcedureColumns says it: 1 in, 4 out, 3 a result column. */
	public int getDirection()
	{
		return number("Direction", 1);
	}

	public int getDataType()
	{
		return number("DataType", java.sql.Types.VARCHAR);
	}

	public String getDataTypeName()
	{
		return getProperty("DataTypeName");
	}

	public int getPrecision()
	{
		return number("NumericPrecision", 0);
	}

	public int getLength()
	{
		return number("Length", 0);
	}

	public int getScale()
	{
		return number("NumericScale", 0);
	}

	public boolean isNullable()
	{
		return !isRequired();
	}

	public boolean isRequired()
	{
		return StringUtils2.toBoolean(getProperty("IsRequired"), false);
	}

	public String getDescription()
	{
		return getProperty("Description");
	}

	public int getOrdinal()
	{
		return number("Ordinal", 0);
	}
}
