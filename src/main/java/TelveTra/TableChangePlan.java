package TelveTra;

import java.util.List;

/**
 * The statements that change a table, in the order they run; the request of the plan is that
 * of its first statement, none where the table needs no change.
 */
public class TableChangePlan implements QueryPlan
{
	private final List<String> statements;

	public TableChangePlan(List<String> statements)
	{
		this.statements = statements;
	}

	public List<String> getStatements()
	{
		return statements;
	}

	public PlanRequest getRequest()
	{
		// Only the first statement is parsed into the request; an empty list gives null, so
		// callers must check for it.
		return statements.isEmpty() ? null : new PlanRequest(new ScalarStmt(Statement2.parse(statements.get(0))), new PlanOptions(), null, null);
	}
}
