package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * The cursor of a scan's result: the scan's columns over rows in memory (each an Object[] in
 * column order); with no rows (null) it has the columns and no row.
 */
final class ResultPlanNode implements PlanNode
{
	private final QueryContext context;

	private final PlanNode rows;

	public ResultPlanNode(QueryContext context, List<?> rows, ColumnInfo2[] fields)
	{
		this.context = context;
		this.rows = new PlanBuilder(null, null).withColumns(fields == null ? new ColumnInfo2[0] : fields, rows == null ? new ArrayList<Object[]>() : rows).build();
	}

	public boolean isBeforeFirst() throws Exception
	{
		return rows.isBeforeFirst();
	}

	public boolean next() throws Exception
	{
		return rows.next();
	}

	public boolean wasNull(int column) throws Exception
	{
		return rows.wasNull(column);
	}

	public void close() throws Exception
	{
		rows.close();
	}

	public ColumnInfo2[] getColumns() throws Exception
	{
		return rows.getColumns();
	}

	public Object getObject(int column) throws Exception
	{
		return rows.getObject(column);
	}

	public Object getValue(int column, int type) throws Exception
	{
		return rows.getValue(column, type);
	}

	public int getColumnCount()
	{
		return rows.getColumnCount();
	}

	public int getRowCount() throws Exception
	{
		return rows.getRowCount();
	}

	public void setContext(CommandInfo command)
	{
		rows.setContext(command);
	}
}
