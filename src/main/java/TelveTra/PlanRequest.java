package TelveTra;

import java.util.Hashtable;

/**
 * A request for a plan: the statement, its parameters, and properties the planner reads (such
 * as "DataMetadata", the columns of the statement's tables).
 */
public class PlanRequest implements QueryPlan
{
	private final ScalarStmt statement;

	private final PlanOptions parameters;

	private Hashtable properties = new Hashtable();

	/** The last two are the plan's parent request and its options, not used by a top-level statement. */
	public PlanRequest(ScalarStmt statement, PlanOptions parameters, PlanRequest parent, Object options)
	{
		this.statement = statement;
		this.parameters = parameters;
	}

	/** The count of statements the request holds: one, or none where it was made without one. */
	public int getCount()
	{
		return statement == null ? 0 : 1;
	}

	public ScalarStmt getStatement()
	{
		return statement;
	}

	public PlanOptions getParameters()
	{
		return parameters;
	}

	public Hashtable getProperties()
	{
		return properties;
	}

	public void setProperties(Hashtable properties)
	{
		this.properties = properties;
	}

	/** A request is its own plan where every clause runs in the plan context. */
	public PlanRequest getRequest()
	{
		return this;
	}
}
