package TelveTra;

/**
 * A handle on a result set that knows its kind and which of its columns is selected.
 */
public abstract class ResultSetHandle
{
	/**
	 * A code for the kind of result set, given by each subclass.
	 */
	public abstract int getKind();

	/** Selects a column of the block given; col is that block's data. */
	public abstract void setIndex(int blockIndex, ByteSource col, int selectedColIndex);

	public abstract int getIndex();
}
