package TelveTra;

/**
 * Told when the property grid stores an edited value.
 */
interface EditListener {

	/**
	 * row is the grid row edited; oldValue is what it held before.
	 */
	void onEdit(int row, Object oldValue, Object newValue);
}
