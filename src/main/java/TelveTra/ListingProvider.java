package TelveTra;

/**
 * Lists the items a source offers as select items, such as the columns a * stands for.
 */
public interface ListingProvider
{
	/** The select items of the source's fields, as the context resolves them. */
	ItemList listTables(ResolveContext context, FieldSource source) throws Exception;
}
