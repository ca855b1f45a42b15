package TelveTra;

import java.util.Hashtable;

/**
 * A statement run as a job on a connection. After setConnection and setStatement, prepare reads
 * the statement (initialize), resolves its target table (preprocess), points the statement at
 * it (applyResultInfo) and makes the command; execute then runs the job's executor, which by
 * default runs the command's statement through the engine.
 */
class JobBase
{
	protected ConnectionHolder connection;

	/** The same connection, under the name the jobs that make rows use. */
	protected ConnectionHolder session;

	protected Statement2 query;

	/** The statement with its SELECT's parts at hand. */
	protected ScalarStmt request;

	/** The columns of the tables the job reads, by table name. */
	protected Hashtable<String, ColumnSet> tables = new Hashtable<String, ColumnSet>();

	/** The table the statement reads or changes. */
	protected ScopeNode target;

	/** The table the job's rows are read through, once the job has resolved it. */
	protected ScopeNode scope;

	protected StatementCommand command;

	/** How the statement runs, as ExecutionMode reads the code. */
	protected int executionMode;

	protected PlanOptions arguments = new PlanOptions();

	/** How rows are fetched: 2 reads them all before they are returned. */
	protected int options;

	private PlanNode last;

	public void setConnection(ConnectionHolder connection)
	{
		this.connection = connection;
		// After setConnection both fields always hold the same object.
		this.session = connection;
	}

	public void setStatement(Statement2 query)
	{
		this.query = query;
	}

	public void setExecutionMode(int executionMode)
	{
		this.executionMode = executionMode;
	}

	public StatementCommand getCommand()
	{
		return command;
	}

	/** Reads the statement: its request and the table it targets. */
	protected void initialize() throws Exception
	{
		// A missing statement or one that failed to parse stops the job first; the parse error
		// goes along as the cause.
		if (query == null || query.error != null)
		{
			throw new ProcessingException("Parser", query == null ? "No statement to run." : StringUtils2.errorMessage(query.error), query == null ? null : query.error);
		}
		setRequest(new ScalarStmt(query));
		target = query.getTable();
	}

	/** The statement as the job reads it; the scope resolved for an earlier one is dropped. */
	protected void setRequest(ScalarStmt request)
	{
		this.request = request;
		// Clearing the scope keeps a scope resolved for an earlier statement from being reused.
		this.scope = null;
	}

	protected void setScope(ScopeNode scope)
	{
		this.scope = scope;
	}

	public ScopeNode getScope()
	{
		return scope;
	}

	/** The statement's FROM table, or DUAL where it reads none. */
	protected ScopeNode createScope()
	{
		RowFilter select = request.getSelect();
		// Only the first FROM table counts; tables joined after it are ignored.
		if (select != null && select.getTables() != null && !select.getTables().isEmpty())
		{
			return select.getTables().get(0);
		}
		return new ScopeNode("DUAL");
	}

	/** The target table named in full: the connection's catalog and schema where the statement names none. */
	protected void preprocess() throws Exception
	{
		// Only missing parts are filled: a target with schema "sales" and no catalog gets the
		// connection's catalog and keeps "sales".
		if (target != null && target.getName() != null && (target.getCatalog() == null || target.getSchema() == null))
		{
			target = new ScopeNode(target.getCatalog() == null ? connection.getCatalog() : target.getCatalog(), target.getSchema() == null ? connection.getSchema() : target.getSchema(), target.getName());
		}
	}

	/** Points a copy of the statement (other than a SELECT, which only reads) at the resolved target. */
	protected void applyResultInfo() throws Exception
	{
		// Works on a clone and replaces query with it, so the command below is built from the
		// retargeted copy.
		if (target != null && query.getNode() != null && query.getSelectQuery() == null)
		{
			Statement2 resolved = (Statement2) query.clone();
			resolved.getNode().setTarget(target);
			query = resolved;
		}
	}

	/** Readies the job to run; returns the handle that runs it. */
	public ConnectionHandle prepare() throws Exception
	{
		// Order matters: initialize sets the target, preprocess completes it, and applyResultInfo
		// needs the completed target.
		initialize();
		preprocess();
		applyResultInfo();
		command = new StatementCommand(connection, new StatementRequest(query, executionMode));
		return new ConnectionHandle(this);
	}

	/** Runs the prepared job with the statement's parameters; returns its rows. */
	public PlanNode execute(PlanOptions arguments) throws Exception
	{
		// Null arguments become empty options.
		this.arguments = arguments == null ? new PlanOptions() : arguments;
		PlanNode result = createExecutor();
		// Without prepare there is no command, and the executor gets no context.
		if (command != null)
		{
			result.setContext(command);
		}
		// Only the latest result is remembered for close.
		last = result;
		return result;
	}

	protected PlanNode createExecutor() throws Exception
	{
		return createJob();
	}

	/** The rows of the statement, run through the engine. */
	protected PlanNode createJob() throws Exception
	{
		return QueryRunner.run(connection, query, arguments, options);
	}

	/** The columns of the table the job reads (all its tables' where it has no single one). */
	public ColumnInfo2[] getColumns(ResolveContext context) throws Exception
	{
		// The scope's name must match a table key exactly. Otherwise all tables' columns are
		// merged in Hashtable order, which is unspecified.
		if (scope != null && tables.get(scope.getName()) != null)
		{
			return tables.get(scope.getName()).getColumns();
		}
		ColumnSet all = new ColumnSet();
		for (ColumnSet set : tables.values())
		{
			for (ColumnInfo2 column : set.getColumns())
			{
				all.add(column);
			}
		}
		return all.getColumns();
	}

	/** Ends the rows the job last gave. */
	public void close() throws Exception
	{
		if (last != null)
		{
			last.close();
			last = null;
		}
	}
}
