package TelveTra;

/**
 * The outcome of an insert of rows into a table: the rows written.
 */
public class InsertResult
{
	/**
	 * Set once at construction; the result never changes.
	 */
	private final int rowCount;

	public InsertResult(int rowCount)
	{
		this.rowCount = rowCount;
	}

	public int getRowCount()
	{
		return rowCount;
	}
}
