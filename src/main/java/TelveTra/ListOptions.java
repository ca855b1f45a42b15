package TelveTra;

/**
 * What a table listing includes: tables and views, their properties (Location), sorted by name.
 */
class ListOptions
{
	public boolean expandCatalogSchemas = true;

	/**
	 * Defaults: tables included and sorted, schemas expanded; views-only and properties off.
	 */
	public boolean viewsOnly;

	public boolean loadProperties;

	public boolean includeTables = true;

	public boolean sortTables = true;
}
