package TelveTra;

/**
 * The engine's way in: runs SQL on a connection. Each statement runs as a job: a SELECT without
 * a table (or on DUAL) as a DualTableJob, any other through the query handler, which returns its
 * rows, or, for a change (INSERT, CREATE TABLE, DROP TABLE), through the table scripts, which
 * returns the count of rows it affected.
 */
public final class QueryRunner
{
	QueryRunner()
	{
	}

	public static PlanNode execute(ConnectionHolder connection, String sql, PlanOptions arguments) throws Exception
	{
		Statement2 query = Statement2.parse(sql);
		if (query.error != null)
		{
			throw new ProcessingException("Parser", StringUtils2.errorMessage(query.error), query.error);
		}
		return new QueryRunner().prepare(connection, query, arguments == null ? 0 : arguments.size()).execute(arguments);
	}

	/** Prepares a statement as the job that runs it. */
	ConnectionHandle prepare(ConnectionHolder connection, Statement2 query) throws Exception
	{
		return prepare(connection, query, 0);
	}

	private ConnectionHandle prepare(ConnectionHolder connection, Statement2 query, int parameterCount) throws Exception
	{
		JobBase job = parameterCount == 0 && readsNoTable(query) ? new DualTableJob() : new JobBase();
		job.setConnection(connection);
		job.setStatement(query);
		ConnectionHandle handle = job.prepare();
		return handle != null ? handle : new ConnectionHandle(job);
	}

	/**
	 * A SELECT whose FROM is empty or DUAL. (One with parameters or aggregates runs through the
	 * query handler, which binds and groups them.)
	 */
	private static boolean readsNoTable(Statement2 query)
	{
		if (!(query.getSelectQuery() instanceof ContainerNode) || query.getType() != StatementType.SELECT)
		{
			return false;
		}
		CloneableList<ScopeNode> tables = query.getSelectQuery().getTables();
		return (tables == null || tables.isEmpty() || tables.size() == 1 && tables.get(0).isDual())
			&& !SelectRunner.hasAggregate(query.getSelectQuery().getSelectItems());
	}

	/**
	 * Runs a statement through the engine: a SELECT through the query handler (fetch mode 2 reads
	 * every row before the plan is returned), anything else through the table scripts.
	 */
	static PlanNode run(ConnectionHolder connection, Statement2 query, PlanOptions arguments, int fetchMode) throws Exception
	{
		if (query.getSelectQuery() != null && query.getType() == StatementType.SELECT)
		{
			CachedQueryHandler handler = new CachedQueryHandler();
			handler.setConnection(connection);
			handler.setStatement(query);
			handler.prepare();
			handler.setFetchMode(fetchMode);
			try
			{
				return handler.buildPlan(arguments);
			}
			finally
			{
				handler.close();
			}
		}
		return new TablePlanContext(connection, null).change(query, arguments);
	}

	/** Whether SQL calls a stored procedure (EXEC or CALL), whose rows a procedure result set shows. */
	public static boolean isProcedureCall(String sql)
	{
		return Statement2.parse(sql).getNode() instanceof ExecStatement;
	}
}
