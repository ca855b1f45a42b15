package TelveTra;

/**
 * One element of a segment: its name, description, state and the number of characters its
 * value takes.
 */
abstract class SchemaItem {

	/**
	 * Name and description start empty, not null, until set.
	 */
	private String name = "";
	private String description = "";
	// -1 until the element is activated; 0 marks an active element
	private int state = -1;

	void setName(String name) {
		this.name = name;
	}

	void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Any value is taken unchecked.
	 */
	void setState(int state) {
		this.state = state;
	}

	abstract int getLength();
}
