package TelveTra;

/**
 * A statement prepared to run on a connection: what a job's prepare makes, and what its handle
 * runs.
 */
class StatementCommand extends CommandInfo
{
	private final ConnectionHolder connection;

	private final StatementRequest request;

	public StatementCommand(ConnectionHolder connection, StatementRequest request)
	{
		// The command text is the statement's text, so request and its statement must not be null.
		super(request.getStatement().getText());
		this.connection = connection;
		this.request = request;
	}

	public ConnectionHolder getConnection()
	{
		return connection;
	}

	public StatementRequest getRequest()
	{
		return request;
	}

	public Statement2 getStatement()
	{
		return request.getStatement();
	}
}
