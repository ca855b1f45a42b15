package TelveTra;

/**
 * The categories result sets write their log lines under, as the connection's log names them.
 */
final class LogCategory
{
	/** Moving a cursor over its rows. */
	static final String CURSOR = "Cursor";

	/** Turning a column's value into the type a reader asks for. */
	static final String CONVERSION = "Conversion";

	private LogCategory()
	{
	}
}
