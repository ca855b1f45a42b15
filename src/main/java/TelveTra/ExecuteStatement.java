package TelveTra;

/**
 * A parsed statement to run, with the execution mode its caller gives (4 runs a stored procedure
 * or system operation).
 */
public class ExecuteStatement {
	private final Statement2 statement;
	private final int mode;

	public ExecuteStatement(Statement2 statement, int mode) {
		this.statement = statement;
		this.mode = mode;
	}

	public Statement2 getStatement() {
		return statement;
	}

	public int getMode() {
		return mode;
	}

	/** The name of the procedure, operation or table the statement targets, or null. */
	public String getTargetName() {
		ScopeNode target = statement.getTable();
		return target == null ? null : target.getName();
	}
}
