package TelveTra;

/**
 * A schema of a provider's database, with the catalog it belongs to (null where the provider
 * reports no catalogs).
 */
public class SchemaInfo
{
	private final String catalog;
	private final String name;

	public SchemaInfo(String catalog, String name)
	{
		// catalog may be null where the provider reports no catalogs.
		this.catalog = catalog;
		this.name = name;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getName()
	{
		return name;
	}
}
