package TelveTra;

/**
 * A statement a provider runs on its database, and what it gives back: QUERY (rows) or UPDATE
 * (a count of rows changed).
 */
public class ExecuteRequest
{
	public static final int QUERY = 0;
	public static final int UPDATE = 1;

	private final Statement2 statement;
	private final int kind;

	public ExecuteRequest(Statement2 statement, int kind)
	{
		this.statement = statement;
		this.kind = kind;
	}

	public Statement2 getStatement()
	{
		return statement;
	}

	public boolean isQuery()
	{
		return kind == QUERY;
	}
}
