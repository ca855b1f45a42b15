package TelveTra;

/**
 * Plans a statement for a source: which of its clauses the source can run. setContext gives it
 * the connection whose capabilities it reads.
 */
public interface QueryPlanner
{
	QueryPlan plan(PlanRequest query) throws Exception;

	/** The plan when planning failed: nothing is pushed to the source. */
	QueryPlan fallbackPlan(PlanRequest query) throws Exception;

	void setContext(ConnectionMetadata context);
}
