package TelveTra;

/**
 * The text a row holds for a value that is present and null, unlike a value that is missing.
 */
final class NullValue
{
	public static final String NULL_VALUE = "\u0000NULL\u0000";

	private NullValue()
	{
	}
}
