package TelveTra;

/**
 * rsb:finally: its children run after the script, whether it failed or not.
 */
class FinallyBlock
{
	private final Element element;

	public FinallyBlock(Element element)
	{
		this.element = element;
	}

	public void execute(RequestContext context) throws ProcessingException
	{
		ElementUtils.runChildren(element, context);
	}

	/**
	 * run and execute both run the element's children.
	 */
	public void run(RequestContext context) throws ProcessingException
	{
		execute(context);
	}
}
