package TelveTra;

/**
 * A result set over rows a cursor holds itself (a list, a buffer): the rows are handed to it as
 * its source, and it gives each column's value of the current row as text, which the result set
 * converts to the column's type.
 */
abstract class CursorBase extends AbstractResultSet
{
	protected CursorBase(ConnectionHolder context, TreeNode query)
	{
		super(context, query);
	}

	/** Takes new rows to read, positioned before the first. */
	abstract void setSource(Object source) throws Exception;

	/** The text of a column's value on the current row, null for none. */
	protected abstract String readValue(int column) throws Exception;

	/**
	 * Moving to a position means handing over new rows, so every seek restarts before the first
	 * row of that source.
	 */
	@Override
	void seek(Object seekPosition) throws Exception
	{
		setSource(seekPosition);
	}

	@Override
	protected String readString(int column) throws Exception
	{
		// The column's text goes to the result set unchanged; a null stays null.
		return readValue(column);
	}
}
