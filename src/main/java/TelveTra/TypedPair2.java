/*
 * BasePair of two values, created with its type set to 3.
 */
package TelveTra;

public class TypedPair2 extends BasePair {
	public TypedPair2(Object value1, Object value2) {
		super(value1, value2);
		setType(3);
	}
}
