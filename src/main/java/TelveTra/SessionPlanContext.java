package TelveTra;

/**
 * A plan context as the system tables see it: the session it runs for.
 */
public interface SessionPlanContext extends ConnectionContext
{
}
