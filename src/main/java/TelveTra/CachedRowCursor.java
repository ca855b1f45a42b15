package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable cursor over the rows of another cursor, read into memory when it is made (the
 * source is closed then): what a TYPE_SCROLL_INSENSITIVE result set moves back and forth over.
 * Positions are numbered as JDBC numbers rows: 0 is before the first row, 1 to size the rows,
 * size + 1 after the last.
 */
public class CachedRowCursor implements PlanNode, ScrollableCursor, ConverterProvider
{
	private final ColumnInfo2[] columns;

	private final List<ResultSetCacheRow> rows = new ArrayList<ResultSetCacheRow>();

	private final ValueEncoder encoder = new ValueEncoder();

	private int position;

	private boolean closed;

	private CommandInfo command;

	public CachedRowCursor(PlanNode source) throws Exception
	{
		columns = source.getColumns();
		int count = source.getColumnCount();
		try
		{
			// Rows are read in full here; the source is closed even when reading fails.
			while (source.next())
			{
				ResultSetCacheRow row = new ResultSetCacheRow(this, new Object[count]);
				for (int i = 0; i < count; i++)
				{
					Object value = source.getObject(i);
					// A null is kept wherever the source reports SQL NULL, not a default value it
					// may return.
					row.setValue(i, value == null || source.wasNull(i) ? null : value);
				}
				rows.add(row);
			}
		}
		finally
		{
			source.close();
		}
	}

	public ValueEncoder getEncoder()
	{
		return encoder;
	}

	private ResultSetCacheRow row()
	{
		// Before the first row, after the last, or after closing, there is no row to read.
		if (closed || position < 1 || position > rows.size())
		{
			throw new IllegalStateException("The cursor" + (command == null ? "" : " of " + command.getSql()) + " is not on a row.");
		}
		return rows.get(position - 1);
	}

	public boolean isBeforeFirst()
	{
		// An empty cursor is never before the first row, as JDBC has it.
		return position == 0 && !rows.isEmpty();
	}

	public boolean next()
	{
		return skip(1);
	}

	public boolean wasNull(int column) throws Exception
	{
		return row().getValue(column, -99) == null;
	}

	public void close()
	{
		closed = true;
		// The rows go at close, so the size reads 0 afterwards.
		rows.clear();
	}

	public ColumnInfo2[] getColumns()
	{
		return columns;
	}

	public Object getObject(int column) throws Exception
	{
		return row().getValue(column, -99);
	}

	public Object getValue(int column, int type) throws Exception
	{
		return row().getValue(column, type);
	}

	public int getColumnCount()
	{
		return columns == null ? 0 : columns.length;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public void setContext(CommandInfo command)
	{
		this.command = command;
	}

	/** Moves by a number of rows (back where negative); true where the cursor is on a row then. */
	public boolean skip(int count)
	{
		// Summed as a long so large counts cannot overflow: with 3 rows at position 2, skip(5)
		// stops at 4 and skip(-10) at 0.
		long target = (long) position + count;
		setPosition((int) Math.max(0, Math.min(target, rows.size() + 1L)));
		return position >= 1 && position <= rows.size();
	}

	public int getPosition()
	{
		return position;
	}

	/** Moves to a position; one before the first row or after the last stops there. */
	public void setPosition(int pos)
	{
		if (closed)
		{
			throw new IllegalStateException("The cursor is closed.");
		}
		position = Math.max(0, Math.min(pos, rows.size() + 1));
	}

	public int getSize()
	{
		return rows.size();
	}

	public boolean isLast()
	{
		return !rows.isEmpty() && position == rows.size();
	}

	public boolean isOpen()
	{
		return !closed;
	}

	public boolean isClosed()
	{
		return closed;
	}
}
