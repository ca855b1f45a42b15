package TelveTra;

/**
 * A flag element; it is written as one character.
 */
class BooleanSchemaItem extends SchemaItem {

	/**
	 * One character, whatever the flag's value.
	 */
	@Override
	int getLength() {
		return 1;
	}
}
