package TelveTra;

/**
 * A handler that renders output and takes some child elements as its own parts (catch and
 * finally blocks of rsb:render), and is told of each item it renders.
 */
interface TagContainer
{
	/**
	 * Called for each child element the handler takes as its own part, such as a catch or finally
	 * block.
	 */
	void addTag(Element tag) throws ElementException;

	void onItem(RequestContext context, ParameterMap item) throws ProcessingException;
}
