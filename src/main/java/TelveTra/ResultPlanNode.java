package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * The cursor of a scan's result: the scan's columns over rows in memory (each an Object[] in
 * column order); with no rows (null) it has the columns and no row.
 */
final class ResultPlanNode extends DelegatingPlanNode
{
	public ResultPlanNode(QueryContext context, List<?> rows, ColumnInfo2[] fields)
	{
		// Null columns or rows become empty ones, so the cursor always has both; it has no
		// connection or request.
		super(new PlanBuilder(null, null).withColumns(fields == null ? new ColumnInfo2[0] : fields, rows == null ? new ArrayList<Object[]>() : rows).build());
	}
}
