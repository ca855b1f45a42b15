package TelveTra;

/**
 * The fields of a table reference: the definitions of its columns, as a resolve context knows
 * them.
 */
public class FieldSource
{
	private final ScopeNode table;

	public FieldSource(ScopeNode table)
	{
		this.table = table;
	}

	/** The definitions of the table's columns; none for a table the context does not know. */
	public FieldDefinition[] fields(ResolveContext context) throws Exception
	{
		// Looks up by catalog, schema and name, asking the context again on every call; nothing is
		// kept here.
		return FieldDefinition.of(context.getColumns(table.getCatalog(), table.getSchema(), table.getName()));
	}
}
