package TelveTra;

/**
 * rsb:else: the group of elements a rule (rsb:match) runs when it does not apply. It stands
 * inside the rule's element; the rule takes it as its fallback, so it does not run among the
 * rule's own children.
 */
class GroupRule implements SetCommand
{
	static final MatchNames NAMES = new MatchNames("else", "rsb:else", "api:else", "arc:else");
	private final Element element;
	private final String name;

	public GroupRule(Element element) throws ConfigException
	{
		this.element = element;
		this.name = NAMES.nameOf(element);
		ElementUtils.readAttributes(element, name);
		// The parent's handler must be a SetCommand that is not itself a GroupRule; otherwise
		// construction fails with a ConfigException.
		Object parent = element.getParent() == null ? null : element.getParent().handler;
		if (!(parent instanceof SetCommand) || parent instanceof GroupRule)
			throw new ConfigException(name, name + " can only be used in " + MatchNames.qualify(name, "match") + ".", element);
	}

	@Override
	public void evaluate(RequestContext context) throws ProcessingException
	{
		context.setLocation(element.location);
		context.enter(this);
		try
		{
			ElementUtils.runChildren(element, context);
		}
		catch (ProcessingException e)
		{
			// A BreakException ends the run without being reported as an error; every exception is
			// rethrown.
			if (!(e instanceof BreakException))
				context.onError(this, e);
			throw e;
		}
		finally
		{
			// Leaving runs on every path, so enter and leave always pair.
			context.leave(this);
		}
	}

	/** A group always applies, so a fallback tied to it is only recorded and never runs. */
	@Override
	public void setFallback(Element other)
	{
		element.link(other);
	}
}
