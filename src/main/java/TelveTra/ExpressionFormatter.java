package TelveTra;

/**
 * A formatter of a whole item (an [*] or [prefix:*] reference).
 */
interface ExpressionFormatter
{
	/**
	 * Gives the item's text; a failure to format it surfaces as a ProcessingException.
	 */
	String format(MessageWrapper item, String[] params) throws ProcessingException;
}
