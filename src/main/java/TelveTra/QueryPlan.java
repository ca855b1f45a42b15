package TelveTra;

/**
 * What a plan context is asked to run: the request it was made for.
 */
public interface QueryPlan
{
	PlanRequest getRequest();
}
