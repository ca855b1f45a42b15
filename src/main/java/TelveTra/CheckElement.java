/*
 * Script element whose attr attribute is evaluated at run time to an item reference; the element's
 * children run only when that reference names a value that is set and not empty.
 */
package TelveTra;

import java.util.Hashtable;

/**
 * rsb:check attr="[item.]name": runs its children only when the attribute is set to a value that
 * is not empty.
 */
class CheckElement implements Executable
{
	static final MatchNames NAMES = new MatchNames("check", "rsb:check", "api:check", "arc:check");
	private final Element element;
	private final String name;
	private final Expression2 attr;

	public CheckElement(Element element) throws ProcessingException
	{
		this.element = element;
		this.name = NAMES.nameOf(element);
		// Only attr is read; its absence is a configuration error at load time, not a run-time
		// one.
		Hashtable<String, String> a = ElementUtils.readAttributes(element, name, "attr");
		if (a.get("attr") == null)
			throw new ConfigException(name, "The attribute 'attr' must be specified for " + name + ".", element);
		attr = new Expression2(a.get("attr"), element);
	}

	/** Whether the attribute a reference names is set and not empty. */
	static boolean isSet(String ref, RequestContext context)
	{
		ParameterMap item = context.getCurrentItem();
		// With "user.name" the item is findItem("user") and the key is "name"; a dot at index 0 is
		// not a prefix, so ".x" is looked up whole in the current item.
		int dot = ref.indexOf('.');
		if (dot > 0)
		{
			item = context.findItem(ref.substring(0, dot));
			ref = ref.substring(dot + 1);
		}
		// A missing item and an unset or empty value all count as not set.
		String value = item == null ? null : item.get(ref);
		return value != null && value.length() > 0;
	}

	@Override
	public void execute(RequestContext context) throws ProcessingException
	{
		context.setLocation(element.location);
		context.enter(this);
		try
		{
			// The expression is evaluated first, so attr may build the reference from other
			// values.
			if (isSet(attr.evaluate(context), context))
				ElementUtils.runChildren(element, context);
		}
		catch (ProcessingException e)
		{
			// The failure is reported to the context before it propagates; leave still runs
			// afterwards.
			context.fail(this, e);
			throw e;
		}
		finally
		{
			context.leave(this);
		}
	}
}
