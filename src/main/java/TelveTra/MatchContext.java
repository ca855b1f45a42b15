package TelveTra;

/**
 * Where a ConditionEvaluator may record diagnostics while it matches a value.
 */
public interface MatchContext
{
}
