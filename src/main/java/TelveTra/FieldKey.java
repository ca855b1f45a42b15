package TelveTra;

/**
 * The key of a field group: the name it is known by.
 */
class FieldKey {

	/**
	 * equals and hashCode are Object's, so two keys with the same name are not equal.
	 */
	private final String name;

	FieldKey(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}
}
