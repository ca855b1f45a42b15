package TelveTra;

/**
 * A data page of a column chunk, decompressed.
 */
public abstract class DataPage
{
	private final int valueCount;

	protected DataPage(int valueCount)
	{
		// Counts nulls too, so it can exceed the number of stored values.
		this.valueCount = valueCount;
	}

	/** The number of values, nulls included. */
	public int getValueCount()
	{
		return valueCount;
	}
}
