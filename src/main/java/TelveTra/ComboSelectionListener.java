package TelveTra;

/**
 * Told when the user picks an item in a SelectionComboBox.
 */
interface ComboSelectionListener {

	/**
	 * Receives the box the pick was made in; read the picked item from it.
	 */
	void onSelection(SelectionComboBox box);
}
