package TelveTra;

/**
 * A reference to a system table: its schema (null where not given), its name and the table.
 */
class TableRef
{
	protected final String schema;

	protected final String name;

	protected final TableBase base;

	/**
	 * The schema may be null; the name and base are kept as given.
	 */
	TableRef(String schema, String name, TableBase base)
	{
		this.schema = schema;
		this.name = name;
		this.base = base;
	}
}
