package TelveTra;

/**
 * A plan context as the procedure tables see it: the session it runs for.
 */
public interface PlanContextImpl extends ConnectionContext
{
}
