package TelveTra;

/**
 * Reads the rows of a source column by column, as a data reader: moves to the next row, finds a
 * column by name (ignoring case where the reader can), and reads the current row's values as text
 * or, for binary columns, in chunks. Readers that hold their rows move themselves (next); readers
 * bound to another cursor read the row that cursor is on. Pairs of names for one member
 * (findColumn/columnIndex, hasValue/deleteRow, getRowCount/getUpdateCount): a reader gives one of
 * each pair and the other calls it.
 */
abstract class ColumnResolverBase
{
	/** Moves to the next row; false after the last. */
	public boolean next() throws ProcessingException
	{
		// Readers bound to another cursor keep this; readers holding their own rows must override
		// it.
		throw new ProcessingException("ColumnResolverBase", "The reader reads the row its source is on; it does not move by itself.");
	}

	/** The 0-based index of the column of a name, -1 where there is none. */
	public int findColumn(String name)
	{
		// A reader must override findColumn or columnIndex; with neither, the two call each other
		// without end.
		return columnIndex(name);
	}

	public int columnIndex(String name)
	{
		return findColumn(name);
	}

	/** Whether the current row has a value (not null) in the column. */
	public boolean hasValue(int column) throws ProcessingException
	{
		// The same pairing: override hasValue or deleteRow.
		return deleteRow(column);
	}

	public boolean deleteRow(int column) throws ProcessingException
	{
		return hasValue(column);
	}

	/** The number of rows the reader gives (or a change affected). */
	public int getRowCount() throws ProcessingException
	{
		// The same pairing: override getRowCount or getUpdateCount.
		return getUpdateCount();
	}

	public int getUpdateCount() throws ProcessingException
	{
		return getRowCount();
	}

	/** Whether the reader can still be read: while it can tell its rows. */
	public boolean isOpen()
	{
		try
		{
			// A negative count reads as closed, and so does a reader whose count throws.
			return getRowCount() >= 0;
		}
		catch (ProcessingException e)
		{
			return false;
		}
	}

	/** The value of a column of the current row; null where it has none. */
	public Object getValue(int column) throws ProcessingException
	{
		// A null column gives null without calling getString; any other value comes back as text,
		// not as a typed value.
		return hasValue(column) ? getString(column) : null;
	}

	/** The value of a column of the current row as text; null where it is null. */
	public abstract String getString(int column) throws ProcessingException;

	/**
	 * Reads the next chunk of a binary column's value into the buffer; the number of bytes read,
	 * -1 (or 0) at its end.
	 */
	public abstract int readBytes(int column, byte[] buffer, int offset, int length) throws ProcessingException;
}
