package TelveTra;

/**
 * A context that counts the rows it has been given: _ROW_NUMBER_ reads the number of the current one.
 */
interface RowNumberContext
{
	/** The 1-based number of the current row, 0 before the first. */
	long getRowNumber();
}
