package TelveTra;

/**
 * A handler that is told of each child element once the child's own handler is built.
 */
interface ElementContainer
{
	/**
	 * Called once per child, after the child's whole subtree has its handlers.
	 */
	void addChild(Element element) throws ProcessingException;
}
