package TelveTra;

/**
 * A group of fields known by a code, a name and a type, spanning a first and a last key.
 */
abstract class GroupNode {

	public abstract String getCode();

	public abstract String getName();

	public abstract int getType();

	/**
	 * The first and last keys bound the span of fields the group covers.
	 */
	public abstract FieldKey getFirstKey();

	public abstract FieldKey getLastKey();
}
