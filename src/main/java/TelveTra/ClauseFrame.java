package TelveTra;

/**
 * Where a rewriter entered a nested body: the clause of the enclosing body holding it.
 */
public final class ClauseFrame
{
	/**
	 * The clause the enclosing body was in when the nested body was entered.
	 */
	public final ClauseType clause;
	public final RowFilter body;

	public ClauseFrame(ClauseType clause, RowFilter body)
	{
		this.clause = clause;
		this.body = body;
	}
}
