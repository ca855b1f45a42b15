package TelveTra;

/**
 * How a procedure listing matches names (as LIKE patterns or as they are), whether it includes the
 * built-in procedures, and whether it sorts them by name.
 */
class ProcedureQuery
{
	public boolean expandCatalogSchemas = true;

	public boolean useSearchPattern;

	public boolean includeSystem;

	public boolean sortResults = true;
}
