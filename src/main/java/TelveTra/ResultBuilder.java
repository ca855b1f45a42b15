package TelveTra;

import java.util.ArrayList;

/**
 * The result of a statement that returns no rows: the count of rows it affected (its status).
 */
class ResultBuilder
{
	private final PlanBuilder builder;

	private int status;

	ResultBuilder(ConnectionHolder connection, PlanRequest request)
	{
		builder = new PlanBuilder(connection, request);
	}

	public ResultBuilder withStatus(int status)
	{
		this.status = status;
		return this;
	}

	public PlanNode build()
	{
		// No columns and no rows; the status becomes the row count, for example 3 for three rows
		// updated.
		return builder.withColumns(new ColumnInfo2[0], new ArrayList<Object[]>()).withRowCount(status).build();
	}
}
