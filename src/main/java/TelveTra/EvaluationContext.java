package TelveTra;

/**
 * The context a RowEvaluator matches and transforms rows against.
 */
public interface EvaluationContext
{
}
