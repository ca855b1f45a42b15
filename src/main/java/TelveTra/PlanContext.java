package TelveTra;

/**
 * Where a statement's plan runs: the connection, and the context of the statement this one is
 * nested in (none for a top-level statement).
 */
public abstract class PlanContext implements SessionPlanContext, PlanContextImpl
{
	private final ConnectionHolder connection;

	private final PlanContext parent;

	protected PlanContext(ConnectionHolder connection, PlanContext parent)
	{
		this.connection = connection;
		this.parent = parent;
	}

	public ConnectionHolder getConnection()
	{
		return connection;
	}

	public PlanContext getParent()
	{
		return parent;
	}

	/** Runs a plan with the statement's arguments, skipping the first {@code offset} rows. */
	public abstract PlanNode execute(QueryPlan plan, PlanOptions arguments, int offset) throws Exception;
}
