package TelveTra;

/**
 * A connection's planning and metadata that hands every call on: a statement's plan is the rows
 * its prepared job gives, a table's columns those the plan context reads. Subclasses add what they
 * must do around the calls.
 */
class DelegatingMetaData
{
	private final PlanContext context;

	/** The connection's metadata is the subclasses' to read; the calls go to the plan context. */
	DelegatingMetaData(ConnectionMetadata metadata, PlanContext context)
	{
		this.context = context;
	}

	/**
	 * Runs the prepared statement with its parameters and gives its rows; the additional
	 * projections (columns the caller added to the statement's own) come back as the job gives them.
	 */
	public PlanNode createPlan(ConnectionHandle handle, PlanOptions options, int additionalProjections) throws Exception
	{
		// The options go to the handle; the result is whatever its execution returns.
		return handle.execute(options);
	}

	/** A table's columns (one named column, or all for null), as the plan context reads them. */
	public ColumnInfo2[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		// A context that is not a TablePlanContext is wrapped in a new one on each call.
		TablePlanContext tables = context instanceof TablePlanContext ? (TablePlanContext) context : new TablePlanContext(context.getConnection(), context);
		return tables.getColumns(catalog, schema, table, column);
	}
}
