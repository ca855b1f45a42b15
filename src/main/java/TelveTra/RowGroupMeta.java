package TelveTra;

import java.util.ArrayList;

/**
 * A row group as the footer describes it: its row count and the column chunks read from it.
 */
public class RowGroupMeta
{
	private final long rowCount;
	private final ArrayList<ColumnChunk> columns;

	public RowGroupMeta(long rowCount, ArrayList<ColumnChunk> columns)
	{
		this.rowCount = rowCount;
		// The list is kept as given, so later changes by the caller show through getColumns.
		this.columns = columns;
	}

	public long getRowCount()
	{
		return rowCount;
	}

	public ArrayList<ColumnChunk> getColumns()
	{
		return columns;
	}
}
