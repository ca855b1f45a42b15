package TelveTra;

/**
 * A page of rows of text cells, filled one row at a time: addRow, then setCell on that row.
 */
public interface RowBuffer
{
	void addRow() throws ProcessingException;

	/**
	 * Sets a cell of the row added last, so addRow must come first.
	 */
	void setCell(int column, String value) throws ProcessingException;

	String getCell(int row, int column) throws ProcessingException;

	int getRowCount();

	boolean isFinished();

	void clear();
}
