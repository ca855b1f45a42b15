package TelveTra;

/**
 * A position in a CharWindow: the window and the absolute offset a value is read or written at.
 */
class WriteCursor
{
	/**
	 * The window read or written; a cursor made with no arguments has none.
	 */
	protected CharWindow buffer;

	protected int offset;

	public WriteCursor(CharWindow buffer, int offset)
	{
		this.buffer = buffer;
		this.offset = offset;
	}

	/** A position in no window; what it holds is kept by the cursor itself. */
	public WriteCursor()
	{
	}

	public int getOffset()
	{
		return offset;
	}
}
