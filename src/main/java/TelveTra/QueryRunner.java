package TelveTra;

/**
 * The engine's way in: runs SQL on a connection. Each statement runs as a job: a SELECT without
 * a table (or on DUAL) as a DualTableJob, a change of a temporary table (#name) as a
 * ResultBindingStatement, any other through the query handler, which returns its rows, or, for a
 * change (INSERT, CREATE TABLE, DROP TABLE), through the table scripts, which returns the count of
 * rows it affected.
 */
public final class QueryRunner
{
	QueryRunner()
	{
	}

	public static PlanNode execute(ConnectionHolder connection, String sql, PlanOptions arguments) throws Exception
	{
		// Parse errors are raised here, before any job or temporary table is touched.
		Statement2 query = Statement2.parse(sql);
		if (query.error != null)
		{
			throw new ProcessingException("Parser", StringUtils2.errorMessage(query.error), query.error);
		}
		// An INSERT into a temporary table doesn't go through a handle. insertTemp runs it and
		// counts its rows.
		if (query.getNode() instanceof InsertStatement && changesTempTable(query))
		{
			return insertTemp(connection, (InsertStatement) query.getNode(), arguments);
		}
		// The argument count steers the job choice: any parameters rule out DualTableJob.
		ConnectionHandle handle = new QueryRunner().prepare(connection, query, arguments == null ? 0 : arguments.size());
		// With AggregateFiles the prepared handle is planned by the aggregate planner instead of
		// run directly.
		if (connection.getBoolean("AggregateFiles", false))
		{
			return new AggregateFilesPlanner(connection, new TablePlanContext(connection, null)).createPlan(handle, arguments, 0);
		}
		return handle.execute(arguments);
	}

	/**
	 * An INSERT into a temporary table, bound by ResultBindingStatement: it names the table's
	 * columns where it names none, and each VALUES row is bound as an INSERT of its own with the
	 * parameters that row holds. Returns the count of rows the table gained.
	 */
	private static PlanNode insertTemp(ConnectionHolder connection, InsertStatement insert, PlanOptions arguments) throws Exception
	{
		TempDatabase temp = connection.getTempDatabase();
		String name = insert.getTable().getName();
		CloneableList<String> names = insert.getColumnNames();
		// An INSERT naming no columns takes the existing temporary table's columns, in its order.
		// If the table doesn't exist, the list stays empty and the count check below is skipped.
		if (names.isEmpty() && temp.tableExists(name))
		{
			names = new CloneableList<String>();
			for (ColumnInfo2 column : temp.getColumns(name))
			{
				names.add(column.getName());
			}
		}
		// The result is the row count after minus before. A table that doesn't exist yet counts as
		// 0 rows.
		int before = temp.tableExists(name) ? temp.getRows(name).size() : 0;
		if (insert.getSelect() != null)
		{
			// The SELECT part runs once, as an INSERT of its own, with the full argument list.
			Statement2 bound = new Statement2(new InsertStatement(insert.getTable(), names, null, insert.getSelect()));
			new QueryRunner().prepare(connection, bound, 0).execute(arguments);
		}
		// next walks the arguments across rows. With rows (?, ?) and (?, 1) and three arguments,
		// the first row takes arguments 0 and 1, the second takes 2.
		int next = 0;
		for (CloneableList<LeafNode> values : insert.getRows())
		{
			// Each VALUES row must match the column count whenever columns are known.
			if (!names.isEmpty() && values.size() != names.size())
			{
				throw new ProcessingException("TempTable", "The INSERT gives " + values.size() + " values for " + names.size() + " columns of the temporary table '" + name + "'.");
			}
			CloneableList<CloneableList<LeafNode>> row = new CloneableList<CloneableList<LeafNode>>();
			row.add(values);
			PlanOptions rowArguments = new PlanOptions();
			for (LeafNode value : values)
			{
				// Once the arguments run out, a row's remaining parameters get none.
				if (value.isParameter() && arguments != null && next < arguments.size())
				{
					rowArguments.add(arguments.get(next++));
				}
			}
			new QueryRunner().prepare(connection, new Statement2(new InsertStatement(insert.getTable(), names, row, null)), rowArguments.size()).execute(rowArguments);
		}
		int after = temp.tableExists(name) ? temp.getRows(name).size() : 0;
		return new ResultBuilder(connection, null).withStatus(after - before).build();
	}

	/** Prepares a statement as the job that runs it. */
	ConnectionHandle prepare(ConnectionHolder connection, Statement2 query) throws Exception
	{
		return prepare(connection, query, 0);
	}

	private ConnectionHandle prepare(ConnectionHolder connection, Statement2 query, int parameterCount) throws Exception
	{
		// Temporary-table changes win over the DUAL check. Any parameters send a table-less SELECT
		// through the general job.
		JobBase job = changesTempTable(query) ? new ResultBindingStatement() : parameterCount == 0 && readsNoTable(query) ? new DualTableJob() : new JobBase();
		job.setConnection(connection);
		job.setStatement(query);
		ConnectionHandle handle = job.prepare();
		// Where the job's prepare returns null, the job is wrapped in a plain handle.
		return handle != null ? handle : new ConnectionHandle(job);
	}

	/** An INSERT, CREATE TABLE or DROP TABLE of a temporary table (#name, name#TEMP), which binds its rows to the connection's temporary tables. */
	private static boolean changesTempTable(Statement2 query)
	{
		// Only INSERT, CREATE TABLE and DROP count. A SELECT from a temporary table goes the usual
		// way.
		return query.getTable() != null && TreeWalker.isTempTable(query.getTable().getName())
			&& (query.getType() == StatementType.INSERT || query.getType() == StatementType.CREATE_TABLE || query.getType() == StatementType.DROP);
	}

	/**
	 * A SELECT whose FROM is empty or DUAL. (One with parameters, aggregates or subqueries runs
	 * through the query handler, which binds, groups and runs them.)
	 */
	private static boolean readsNoTable(Statement2 query)
	{
		// Only a SELECT with a container query can read no table.
		if (!(query.getSelectQuery() instanceof ContainerNode) || query.getType() != StatementType.SELECT)
		{
			return false;
		}
		CloneableList<ScopeNode> tables = query.getSelectQuery().getTables();
		RefNode where = query.getSelectQuery().getWhere();
		boolean subquery = where != null && SelectRunner.hasSubquery(where);
		for (LeafNode item : query.getSelectQuery().getSelectItems())
		{
			subquery |= SelectRunner.hasSubquery(item);
		}
		// Exactly one table, and it DUAL, also counts as no table.
		return (tables == null || tables.isEmpty() || tables.size() == 1 && tables.get(0).isDual())
			&& !SelectRunner.hasAggregate(query.getSelectQuery().getSelectItems()) && !subquery;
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
			// Set after prepare, which doesn't use it. buildPlan reads it.
			handler.setFetchMode(fetchMode);
			try
			{
				return handler.buildPlan(arguments);
			}
			finally
			{
				// Closed even when buildPlan throws. The returned plan stays with the caller.
				handler.close();
			}
		}
		// Anything but a SELECT goes to the table scripts, which return the affected count.
		return new TablePlanContext(connection, null).change(query, arguments);
	}

	/** Whether SQL calls a stored procedure (EXEC or CALL), whose rows a procedure result set shows. */
	public static boolean isProcedureCall(String sql)
	{
		// Parses the SQL again on each call.
		return Statement2.parse(sql).getNode() instanceof ExecStatement;
	}
}
