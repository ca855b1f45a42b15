package TelveTra;

/**
 * A listing of a connection's schemas as a table of the given columns: the session it reads on,
 * the query of its columns (a select of each column by name and type, no FROM) that the rows are
 * read through, and the request (getSpec) whose specs name the schemas.
 */
abstract class BaseSchemaListing
{
	protected final ConnectionHolder session;

	protected final TreeNode spec;

	private final MetaContext info;

	protected BaseSchemaListing(MetaContext info, FieldDefinition[] columns)
	{
		this.info = info;
		// The connection is read once here; a later change of the context's connection is not seen
		// by the listing.
		this.session = info.getConnection();
		CloneableList<LeafNode> items = new CloneableList<LeafNode>();
		for (FieldDefinition column : columns)
		{
			// One select item per column, in the order given, carrying its name and data type.
			items.add(new NameItem(null, column.getName(), column.getDataType()));
		}
		ContainerNode query = new ContainerNode(null);
		query.setColumns(items);
		this.spec = query;
	}

	/** The request: its column specs name the schemas to list. */
	protected MetaContext getSpec()
	{
		return info;
	}

	/** The rows of the listing, one per schema. */
	public abstract PlanNode getSchemas() throws Exception;
}
