/*
 * A BasePair of key and value whose size is fixed at 2.
 */
package TelveTra;

public class ObjectTuple
		extends BasePair {

	public ObjectTuple(Object key, Object value) {
		super(key, value);
		setSize(2);
	}
}
