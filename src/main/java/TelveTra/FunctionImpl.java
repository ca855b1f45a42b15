package TelveTra;

/**
 * A SQL function as the evaluator calls it: its name and argument bounds, the java.sql.Types code
 * of its result (its category; -99 when the result takes the type of its arguments), and its
 * evaluation over the argument values of one call.
 */
public interface FunctionImpl
{
	/**
	 * FunctionRegistry files the function under this name upper-cased, so lookups ignore case.
	 */
	String getName();

	/** The java.sql.Types code of the result, or -99 when it is not fixed. */
	int getCategory();

	int getMinArgs();

	int getMaxArgs();

	boolean isDeterministic();

	boolean isAggregate();

	boolean isWindow();

	/**
	 * args holds the values of one call, in argument order.
	 */
	Object evaluate(ContextHolder context, Object[] args) throws Exception;

	/** A function computes its value from its arguments; a column reference reads the row instead. */
	default boolean isColumnReference()
	{
		return false;
	}

	/** When the result type is not fixed, it is taken from the first argument whose type is known. */
	default boolean inheritsArgumentType()
	{
		return getCategory() == -99;
	}

	/** Whether the function may be called in this connection. */
	default boolean isEnabled()
	{
		return true;
	}

	/** Whether the function is left to the data source; the functions here run in the engine. */
	default boolean isNative()
	{
		return false;
	}
}
