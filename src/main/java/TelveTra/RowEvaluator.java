/*
 * Declares tests of a row or group against an evaluation context, and a step that maps a row to a
 * scope.
 */
package TelveTra;

public interface RowEvaluator {
    boolean matches(ScopeNode row, EvaluationContext value);

    boolean matchesNone(ScopeNode group, EvaluationContext value);

    ScopeNode apply(ScopeNode row, EvaluationContext value);
}
