/*
 * Declares one boolean method over a candidate, a value and a MatchContext.
 */
package TelveTra;

public interface ConditionEvaluator {

    boolean matches(Object candidate, Object value, MatchContext diagnostics) throws Exception;

}
