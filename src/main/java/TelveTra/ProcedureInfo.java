package TelveTra;

/**
 * A stored procedure (a procedure script of the connection), as sys_procedures lists it.
 */
class ProcedureInfo extends ResourceInfo
{
	public ProcedureInfo(TelveTra.Record row)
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

	public String getName()
	{
		return getProperty("ProcedureName");
	}

	public String getRemarks()
	{
		return getProperty("Description");
	}

	public String getType()
	{
		return getProperty("ProcedureType");
	}
}
