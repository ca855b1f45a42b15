package TelveTra;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Runs one statement on a connection: set the connection and the statement, prepare it (its
 * tables' columns are loaded, its * expanded), then build the plan that gives its rows.
 */
abstract class QueryHandlerBase
{
	protected ConnectionHolder connection;

	protected HandlerTables context;

	protected ExecutionMode mode = new ExecutionMode(0);

	protected ScalarStmt statement;

	protected ResultAlias alias;

	protected QueryPlan plan;

	protected PlanNode cachedResult;

	protected PlanOptions arguments = new PlanOptions();

	/** 0 while the statement is to run; 2 once it is known to return no rows. */
	protected int resultState;

	private int fetchMode;

	private TablePlanContext planContext;

	public void setConnection(ConnectionHolder connection)
	{
		this.connection = connection;
		this.context = new HandlerTables(connection);
		this.planContext = null;
	}

	public void setStatement(Statement2 query) throws ProcessingException
	{
		if (query.error != null)
		{
			throw new ProcessingException("Parser", StringUtils2.errorMessage(query.error), query.error);
		}
		statement = new ScalarStmt(query);
		context.setTables(null);
		resultState = 0;
		cachedResult = null;
	}

	public void setExecutionMode(int code)
	{
		mode = new ExecutionMode(code);
	}

	/** How rows are fetched: 2 reads them all before the plan is returned. */
	public void setFetchMode(int fetchMode)
	{
		this.fetchMode = fetchMode;
	}

	/** Loads the statement's tables and expands its *. */
	public void prepare() throws Exception
	{
		ensureTableLoaded();
		expandAsterisks();
	}

	protected void prepare(ScalarStmt query) throws Exception
	{
		if (query != statement)
		{
			updateStatement(query);
		}
		ensureTableLoaded();
	}

	protected void updateStatement(ScalarStmt query)
	{
		statement = query;
	}

	protected void ensureTableLoaded() throws Exception
	{
		if (!context.isTableLoaded())
		{
			rebuildStateTable();
		}
	}

	/** Loads the columns of the statement's tables. */
	protected void rebuildStateTable() throws Exception
	{
		context.setTables(statement.getFrom() == null ? new Hashtable<String, ColumnSet>() : getTablePlanContext().describe(statement.getFrom().getTables()));
	}

	protected void resolveCachedMetadata() throws Exception
	{
		ensureTableLoaded();
	}

	/** Expands the select list's * into the tables' columns; true where it changed the statement. */
	public boolean expandAsterisks() throws Exception
	{
		if (statement.getSelect() == null || mode.isPassThrough())
		{
			return false;
		}
		ScalarStmt expanded = AsteriskExpander.expand(statement, this);
		if (expanded.equals(statement))
		{
			return false;
		}
		updateStatement(expanded);
		return true;
	}

	/** The columns of a table of the statement, as loaded. */
	ColumnInfo2[] getTableColumns(ScopeNode table) throws Exception
	{
		return getTableColumns(table.getCatalog(), table.getSchema(), table.getName());
	}

	/** The columns of a table by its name: as loaded for the statement, else as the plan context reads them. */
	ColumnInfo2[] getTableColumns(String catalog, String schema, String table) throws Exception
	{
		ensureTableLoaded();
		ColumnSet columns = context.getTables().get(table);
		return columns == null ? getTablePlanContext().getColumns(catalog, schema, table, null) : columns.getColumns();
	}

	public boolean hasResultSet()
	{
		return statement.getSelect() != null;
	}

	/** Runs the statement and returns its rows. */
	public PlanNode buildPlan(PlanOptions options) throws Exception
	{
		arguments = options == null ? new PlanOptions() : options;
		resolveCachedMetadata();
		if (resultState == 2)
		{
			ArrayList<Object[]> none = new ArrayList<Object[]>();
			PlanNode rows = executeCachedQuery();
			rows.close();
			return new PlanBuilder(connection, null).withColumns(rows.getColumns(), none).build();
		}
		PlanNode result = executeCachedQuery();
		if (fetchMode == 2)
		{
			SelectRunner.RowSet all = SelectRunner.materialize(result);
			result = new PlanBuilder(connection, null).withColumns(all.columns, all.rows).build();
		}
		return cacheResult(result);
	}

	protected abstract PlanNode executeCachedQuery() throws Exception;

	protected PlanNode cacheResult(PlanNode result) throws Exception
	{
		cachedResult = result;
		return result;
	}

	/** The statement's OFFSET, a parameter's with its value, 0 where it has none. */
	protected int getOffset() throws Exception
	{
		ChildNode offset = statement.getSelect() == null ? null : statement.getSelect().getOffset();
		if (offset == null)
		{
			return 0;
		}
		EvalContext eval = new EvalContext();
		eval.setParameters(arguments.values());
		return Math.max(SelectRunner.count(eval.evaluate(offset)), 0);
	}

	protected PlanContext getPlanContext()
	{
		return getTablePlanContext();
	}

	private TablePlanContext getTablePlanContext()
	{
		if (planContext == null)
		{
			planContext = new TablePlanContext(connection, null);
		}
		return planContext;
	}

	protected PlanOptions getParameters()
	{
		return arguments;
	}

	/** The columns of the statement's tables, by table name. */
	protected Hashtable<String, ColumnSet> getDataMetadata() throws Exception
	{
		ensureTableLoaded();
		return context.getTables();
	}

	/**
	 * The pushdown plan of the request for the connection's capabilities; the clauses the source
	 * can't run, all of them with the Parquet scripts, run in the plan context.
	 */
	protected QueryPlan createPlan(PlanContext planContext, PlanRequest request) throws Exception
	{
		PushdownAnalyzer analyzer = new PushdownAnalyzer();
		analyzer.setContext(connection);
		PushdownResult plan = (PushdownResult) analyzer.plan(request);
		plan.setRequest(request);
		return plan;
	}

	public void close()
	{
		cachedResult = null;
		plan = null;
	}
}
