package TelveTra;

import java.sql.ResultSet;
import java.util.ArrayDeque;

/**
 * Reads the rows of a JDBC cursor a page at a time: fetch() reads the next page of rows into a
 * buffer once the rows read before are used up, readRow() takes the next row from it. advance()
 * moves to the next row; a lazy reader (the default) reads that row only when getRow() asks for
 * it, an eager one (isLazy() false) reads it in advance().
 */
abstract class PagedReader
{
	/** The cursor the rows are read from. */
	protected ResultSet cursor;

	/** The row moved to, or null when there is none. */
	protected Object[] current;

	/** The rows fetch() reads at once. */
	protected int pageSize = 100;

	/**
	 * Rows fetched but not yet taken; fetch refills only once this is empty.
	 */
	private final ArrayDeque<Object[]> page = new ArrayDeque<Object[]>();

	private boolean pending;

	protected boolean isLazy()
	{
		return true;
	}

	/** Moves to the next row; this lazy form only notes that the row is wanted. */
	protected void advance() throws Exception
	{
		pending = true;
	}

	/** Reads up to pageSize rows of the cursor when the buffer is empty; at the cursor's end it stays empty. */
	protected void fetch() throws Exception
	{
		if (!page.isEmpty() || cursor.isClosed())
			return;
		// Each value is copied out with getObject, so a row stays whole after the cursor moves on.
		int columns = cursor.getMetaData().getColumnCount();
		while (page.size() < pageSize && cursor.next())
		{
			Object[] row = new Object[columns];
			for (int i = 0; i < columns; i++)
				row[i] = cursor.getObject(i + 1);
			page.add(row);
		}
	}

	protected boolean hasRow()
	{
		return !page.isEmpty();
	}

	/** Takes the next row from the buffer. */
	protected Object[] readRow()
	{
		return page.poll();
	}

	/** Moves to the next row: false when the cursor has no more rows or is closed. */
	public boolean next() throws Exception
	{
		// Clearing first means a row from the call before is never returned again at the end.
		current = null;
		pending = false;
		advance();
		return getRow() != null;
	}

	/** The row moved to, read now when the reader is lazy; null when there is none. */
	public Object[] getRow() throws Exception
	{
		// pending makes the read happen once per advance: a second getRow returns the same row.
		if (pending)
		{
			pending = false;
			if (!cursor.isClosed())
			{
				fetch();
				if (hasRow())
					current = readRow();
			}
		}
		return current;
	}
}
