package TelveTra;

/**
 * A statement to prepare as a command, with the mode it runs in (as ExecutionMode reads the
 * code) and, where it is part of another statement, the parameters it runs with and the request
 * it is part of.
 */
class StatementRequest
{
	private final Statement2 statement;

	private final int executionMode;

	private final PlanOptions parameters;

	/**
	 * Null for a request that is part of no other; parents chain up to the outermost request.
	 */
	private final StatementRequest parent;

	public StatementRequest(Statement2 statement, int executionMode)
	{
		// A request on its own: no parameters and no parent.
		this(statement, executionMode, null, null);
	}

	public StatementRequest(Statement2 statement, int executionMode, PlanOptions parameters, StatementRequest parent)
	{
		this.statement = statement;
		this.executionMode = executionMode;
		this.parameters = parameters;
		this.parent = parent;
	}

	public Statement2 getStatement()
	{
		return statement;
	}

	public int getExecutionMode()
	{
		return executionMode;
	}

	public PlanOptions getParameters()
	{
		return parameters;
	}

	public StatementRequest getParent()
	{
		return parent;
	}
}
