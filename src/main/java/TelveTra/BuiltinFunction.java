package TelveTra;

/**
 * A function evaluated with the evaluation context of its query rather than the function context.
 * A dynamic function may give another value for the same arguments; a flagged one is left to the
 * data source, which gives its value.
 */
public abstract class BuiltinFunction extends BaseFunction
{
	public BuiltinFunction(String name, int category, int minArgs, int maxArgs)
	{
		super(name, category, minArgs, maxArgs);
	}

	public abstract Object evaluate(EvalContext context, Object[] args) throws Exception;

	/** Evaluates in a context on the query the function context belongs to. */
	@Override
	public Object evaluate(ContextHolder context, Object[] args) throws Exception
	{
		// A null context, or a driver that is not a QueryContext, gives an EvalContext with no
		// query.
		ExecutionContext driver = context == null ? null : context.getDriver();
		return evaluate(driver instanceof QueryContext ? new EvalContext((QueryContext) driver) : new EvalContext(), args);
	}

	public boolean isDynamic()
	{
		return !isDeterministic();
	}

	public boolean isFlagged()
	{
		return false;
	}

	/**
	 * Follows isFlagged, so overriding isFlagged changes both.
	 */
	@Override
	public boolean isNative()
	{
		return isFlagged();
	}
}
