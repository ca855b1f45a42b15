package TelveTra;

/**
 * Values with a meaning of their own in the rows a statement binds.
 */
final class DataConstants
{
	/** Stands in a bound row for a column set to NULL, told apart from a column not set. */
	public static final String NULL_VALUE = "\u0000NULL\u0000";

	private DataConstants()
	{
	}
}
