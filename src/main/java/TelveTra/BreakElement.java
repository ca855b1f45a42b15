package TelveTra;

/**
 * rsb:break: ends the block it stands in (the script, the case, the call's body).
 */
class BreakElement implements Executable
{
	static final MatchNames NAMES = new MatchNames("break", "rsb:break", "api:break", "arc:break");
	private final String name;

	public BreakElement(Element element) throws ConfigException
	{
		this.name = NAMES.nameOf(element);
		ElementUtils.readAttributes(element, name);
	}

	@Override
	public void execute(RequestContext context) throws ProcessingException
	{
		// Always throws, so nothing after the break in the block runs.
		throw new BreakException(name);
	}
}
