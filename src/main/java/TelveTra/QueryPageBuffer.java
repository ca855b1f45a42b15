/*
 * Buffers one page of string rows in a single row-major array sized for maxRows rows at
 * construction. addRow opens the next row and setCell writes only into the most recently opened
 * row, so cells are filled row by row. getCell reads any row already opened, and clear empties the
 * page for reuse.
 */
package TelveTra;

import java.util.Arrays;

class QueryPageBuffer implements RowBuffer
{
	private ResultSource source;
	private String[] cells;
	private int rowCount;
	private int maxRows;
	private String[] columnNames;
	private boolean finished;

	public QueryPageBuffer(ResultSource source, String[] columnNames, int maxRows)
	{
		this.source = source;
		this.columnNames = columnNames;
		this.maxRows = maxRows;
		// columnNames must be assigned first because getColumnCount reads it; for example, 10 rows
		// of 3 columns give 30 cells.
		cells = new String[maxRows * getColumnCount()];
		finished = false;
	}

	@Override
	public void addRow() throws ProcessingException
	{
		if (rowCount >= maxRows)
		{
			throw ErrorMessages2.format("QueryPageBuffer", "Too many rows added to the page.");
		}
		rowCount++;
	}

	@Override
	public void setCell(int column, String value) throws ProcessingException
	{
		if (column < 0 || column >= getColumnCount())
		{
			throw ErrorMessages2.format("QueryPageBuffer", "Invalid column index");
		}
		if (rowCount <= 0)
		{
			// setCell needs at least one addRow call before it.
			throw ErrorMessages2.format("QueryPageBuffer", "Invalid row.");
		}
		int index = rowCount - 1;
		// Row-major index: the second row (index 1), column 2 of a 3-column page is 1*3+2 = 5.
		cells[index * getColumnCount() + column] = value;
	}

	@Override
	public void clear()
	{
		rowCount = 0;
		finished = false;
		// Nulling the cells means a reused row whose columns are not all set reads null, not a
		// value left over from the previous page.
		Arrays.fill(cells, null);
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public int getRowCount()
	{
		return rowCount;
	}

	@Override
	public boolean isFinished()
	{
		return finished;
	}

	@Override
	public String getCell(int row, int column) throws ProcessingException
	{
		if (row < 0 || row >= rowCount)
		{
			throw ErrorMessages2.format("QueryPageBuffer", "Invalid row index");
		}
		if (column < 0 || column >= getColumnCount())
		{
			throw ErrorMessages2.format("QueryPageBuffer", "Invalid column index");
		}
		return cells[row * getColumnCount() + column];
	}
}
