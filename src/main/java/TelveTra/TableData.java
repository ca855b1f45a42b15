package TelveTra;

/**
 * Told which property the grid is asked about: whether its name is the editable part, and its
 * name.
 */
interface TableData {

	/**
	 * nameEditable is true where the property's name, not its value, is the part being edited.
	 */
	void onCellEdit(boolean nameEditable, String name);
}
