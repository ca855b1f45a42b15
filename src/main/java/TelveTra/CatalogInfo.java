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

	/** A catalog by its name and description, as a provider reports it. */
	public CatalogInfo(String name, String description)
	{
		super(row("CatalogName", name, "Description", description));
	}

	/**
	 * Names and values alternate; an odd count throws on the last name.
	 */
	private static TelveTra.Record row(String... pairs)
	{
		TelveTra.Record row = new TelveTra.Record();
		for (int i = 0; i < pairs.length; i += 2)
			row.set(pairs[i], pairs[i + 1]);
		return row;
	}

	public String getName()
	{
		// Read from the CatalogName column.
		return getProperty("CatalogName");
	}
}
