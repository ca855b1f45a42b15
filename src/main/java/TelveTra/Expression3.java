package TelveTra;

/**
 * A compiled expression of a query: it is finished (its function resolved) and prepared (its
 * result type known) once, then handled once per row.
 */
public interface Expression3
{
	/** The value of the expression for the current row of the context. */
	Object handle(EvalContext context, PlanNode row) throws Exception;

	/** The type, precision, scale and length of the value. */
	ResultValue prepare(EvalContext context) throws Exception;

	/** The function the expression calls, or null when it calls none. */
	FunctionImpl finish(EvalContext context) throws Exception;

	/** Whether the expression can be evaluated here. */
	boolean isEnabled() throws Exception;
}
