package TelveTra;

/**
 * Writes the answer of a script run in a format of its own (HTML for phones, a formatter's
 * text): told once when the page starts, then of each item pushed, then once when it ends.
 */
interface ResponseHandler
{
	void renderPageStart(RequestContext context) throws ProcessingException;

	void renderItem(RequestContext context, ParameterMap item) throws ProcessingException;

	void renderPageEnd(RequestContext context) throws ProcessingException;
}
