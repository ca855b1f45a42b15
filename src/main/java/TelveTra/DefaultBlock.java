/*
 * Handles rsb:default and its aliases: the constructor reads its attributes and checks where it
 * sits, and execute runs its child elements with the request context.
 */
package TelveTra;

/**
 * rsb:default: inside an rsb:select, its children run when no rsb:case matched.
 */
class DefaultBlock implements Executable
{
	static final MatchNames NAMES = new MatchNames("default", "rsb:default", "api:default", "arc:default");
	private final Element element;

	public DefaultBlock(Element element) throws ConfigException
	{
		this.element = element;
		String name = NAMES.nameOf(element);
		ElementUtils.readAttributes(element, name);
		// Rejects the element unless its parent's handler is a ParamElement; an element with no
		// parent fails too.
		if (!(element.getParent() != null && element.getParent().handler instanceof ParamElement))
			throw new ConfigException(name, name + " can only be used in " + MatchNames.qualify(name, "select") + ".", element);
	}

	@Override
	public void execute(RequestContext context) throws ProcessingException
	{
		ElementUtils.runChildren(element, context);
	}
}
