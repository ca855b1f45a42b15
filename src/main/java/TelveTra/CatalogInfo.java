package TelveTra;

/**
 * A catalog of the connection, as sys_catalogs lists it.
 */
class CatalogInfo extends ResourceInfo
{
	public CatalogInfo(TelveTra.Record row)
	{
		super(row);
	}

	public String getName()
	{
		return getProperty("CatalogName");
	}
}
