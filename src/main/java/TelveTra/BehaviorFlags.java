package TelveTra;

/**
 * The behaviour a query asks of the operations (the "behavior" request object), as flags.
 */
final class BehaviorFlags
{
	/** The query wants only the columns of its result, not its rows. */
	public static final int SCHEMA_ONLY = 2;

	private BehaviorFlags()
	{
	}

	/** Whether an operation is to read no rows for the query: its behaviour asks only for the schema. */
	public static boolean shouldSkip(Integer behavior)
	{
		// A null behaviour asks for nothing; bits other than SCHEMA_ONLY do not count here.
		return behavior != null && (behavior.intValue() & SCHEMA_ONLY) != 0;
	}
}
