/*
 * Contract for resettable objects that evaluate Expression nodes to values.
 */
package TelveTra;

public interface ValueHolder {

	void reset();

	Object evaluate(Expression node);

}
