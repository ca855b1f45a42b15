package TelveTra;

import java.util.Hashtable;
import java.util.List;

/**
 * A pushdown plan: its status, and where it is partial or none the items the source can't run,
 * by clause; with the formula parameters collected from the WHERE clause. A clause is pushable
 * when the status is Complete, or Partial without that clause among those kept local.
 */
public class PushdownResult implements QueryPlan
{
	private PushdownStatus status;

	/**
	 * Items and clauses stay null unless set. For a Complete plan they need not be set.
	 */
	private List<Object> items;

	private Hashtable<SqlClauseType, List<Object>> clauses;

	private Hashtable<Object, Object> parameters;

	private PlanRequest request;

	public PushdownResult(PushdownStatus status)
	{
		this.status = status;
	}

	public PushdownStatus getStatus()
	{
		return status;
	}

	/** Lowers the status: a plan once partial never becomes complete again, nor none partial. */
	public void setStatus(PushdownStatus status)
	{
		// Moves only toward None, by declaration order (Complete, Partial, None). Setting Complete
		// after Partial is ignored.
		if (status.ordinal() > this.status.ordinal())
		{
			this.status = status;
		}
	}

	public void setItems(List<Object> items)
	{
		this.items = items;
	}

	public void setClauses(Hashtable<SqlClauseType, List<Object>> clauses)
	{
		this.clauses = clauses;
	}

	public void setParameters(Hashtable<Object, Object> parameters)
	{
		this.parameters = parameters;
	}

	/** Whether the source can run a clause of the statement. */
	public boolean isPushable(SqlClauseType clause)
	{
		// A Partial plan with no clause map counts every clause as pushable. None pushes nothing.
		return status == PushdownStatus.Complete || status == PushdownStatus.Partial && (clauses == null || !clauses.containsKey(clause));
	}

	public void setRequest(PlanRequest request)
	{
		this.request = request;
	}

	public PlanRequest getRequest()
	{
		return request;
	}
}
