package TelveTra;

import java.util.Hashtable;

/**
 * rsb:call op="..." [input="items"] [out="item"] [ignoreprefix="p,q"]: calls the operation with
 * the default item (less the attributes under the ignored prefixes) as its input; each row it
 * emits becomes the out item and the children run for it.
 */
class CallElement implements Executable
{
	static final MatchNames NAMES = new MatchNames("call", "rsb:call", "api:call", "arc:call");
	private final Element element;
	private final String name;
	private final String op;
	private final String input;
	private final String out;
	private final String[] ignoredPrefixes;

	public CallElement(Element element) throws ConfigException
	{
		this.element = element;
		this.name = NAMES.nameOf(element);
		Hashtable<String, String> a = ElementUtils.readAttributes(element, name, "op", "input", "out", "ignoreprefix");
		op = a.get("op");
		input = a.get("input");
		out = a.get("out");
		// Without the attribute no prefix is cleared.
		ignoredPrefixes = a.get("ignoreprefix") == null ? new String[0] : Base64Codec.split(a.get("ignoreprefix"), ",", true, false);
		if (op == null)
			throw new ConfigException(name, "The attribute 'op' must be specified for " + name + ".", element);
	}

	@Override
	public void execute(RequestContext context) throws ProcessingException
	{
		context.setLocation(element.location);
		context.enter(this);
		try
		{
			// The prefixes are cleared in this new map, filled from the current item.
			ParameterMap params = new ParameterMap("_input");
			params.putAll(context.getCurrentItem());
			for (int i = 0; i < ignoredPrefixes.length; i++)
				params.clearPrefix(ignoredPrefixes[i]);
			// Without children no body is passed.
			Executable body = element.getChildren().isEmpty() ? null : new Executable()
			{
				@Override
				public void execute(RequestContext c) throws ProcessingException
				{
					ElementUtils.runChildren(element, c);
				}
			};
			context.call(op, input, out, body, params);
		}
		catch (ProcessingException e)
		{
			// The failure is recorded here and passed on; leave runs in every case, so enter and
			// leave pair up.
			context.fail(this, e);
			throw e;
		}
		finally
		{
			context.leave(this);
		}
	}
}
