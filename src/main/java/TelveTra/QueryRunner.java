package TelveTra;

/**
 * The engine's way in: runs SQL on a connection. A SELECT goes through the query handler, which
 * returns its rows; a change (INSERT, CREATE TABLE, DROP TABLE) through the table scripts, which
 * returns the count of rows it affected.
 */
public final class QueryRunner
{
	private QueryRunner()
	{
	}

	public static PlanNode execute(ConnectionHolder connection, String sql, PlanOptions arguments) throws Exception
	{
		Statement2 query = Statement2.parse(sql);
		if (query.error != null)
		{
			throw new ProcessingException("Parser", StringUtils2.errorMessage(query.error), query.error);
		}
		if (query.getSelectQuery() != null && query.getType() == StatementType.SELECT)
		{
			CachedQueryHandler handler = new CachedQueryHandler();
			handler.setConnection(connection);
			handler.setStatement(query);
			handler.prepare();
			try
			{
				return handler.buildPlan(arguments);
			}
			finally
			{
				handler.close();
			}
		}
		return new TablePlanContext(connection, null).change(query);
	}

	/** Whether SQL calls a stored procedure (EXEC or CALL), whose rows a procedure result set shows. */
	public static boolean isProcedureCall(String sql)
	{
		return Statement2.parse(sql).getNode() instanceof ExecStatement;
	}
}
