package TelveTra;

/**
 * A formatter of the items of a feed: called for the first item with the parameters, for each
 * following item, and once at the end; the pieces are joined in that order.
 */
interface MessageProcessor
{
	/**
	 * params come only with the first item. formatEnd is called once, after the last item.
	 */
	String formatFirst(MessageWrapper item, String[] params) throws ProcessingException;

	String formatNext(MessageWrapper item) throws ProcessingException;

	String formatEnd() throws ProcessingException;
}
