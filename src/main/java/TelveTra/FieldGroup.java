/*
 * A group node wrapping a single FieldKey. Its first key, last key and name all come from that one
 * key, and it reports code "FG" and type 4.
 */
package TelveTra;

class FieldGroup extends GroupNode {
	
	private FieldKey key;
	
	public FieldGroup(FieldKey key) {
		this.key = key;
	}

	@Override
	public String getCode() {
		return "FG";
	}

	@Override
	public String getName() {
		return this.key.getName();
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public FieldKey getFirstKey() {
		return this.key;
	}

	@Override
	public FieldKey getLastKey() {
		return this.key;
	}

}
