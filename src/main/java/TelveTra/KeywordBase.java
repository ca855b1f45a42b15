package TelveTra;

import java.util.Hashtable;

/**
 * A keyword that computes a text and sets it as an attribute: attr="[item.]name" names the
 * attribute (of the item named by item, else the default item); value, when given, is kept as
 * written for the keyword to use. What text results is the keyword's own evaluate.
 */
abstract class KeywordBase implements Executable
{
	protected Element node;
	protected String value;
	private final String attr;
	private final String itemName;

	protected KeywordBase(Element tag) throws ConfigException
	{
		this.node = tag;
		Hashtable<String, String> a = ElementUtils.readAttributes(tag, tag.getName(), "attr", "item", "value");
		this.attr = a.get("attr");
		this.itemName = a.get("item");
		this.value = a.get("value");
		// Only attr is required; item and value may be left out.
		if (attr == null)
			throw new ConfigException(tag.getName(), "The attribute 'attr' must be specified for " + tag.getName() + ".", tag);
	}

	public abstract String getKeyword();

	protected abstract String evaluate(RequestContext context) throws ProcessingException;

	@Override
	public void execute(RequestContext context) throws ProcessingException
	{
		context.setLocation(node.location);
		context.enter(this);
		try
		{
			String name = attr;
			ParameterMap target = itemName == null ? context.getCurrentItem() : context.getItem(itemName);
			// A dot splits the name only when no item attribute is given: 'a.b' sets b on item a.
			// A leading dot (index 0) keeps the whole name.
			if (itemName == null && name.indexOf('.') > 0)
			{
				target = context.getItem(name.substring(0, name.indexOf('.')));
				name = name.substring(name.indexOf('.') + 1);
			}
			target.put(name, evaluate(context));
		}
		catch (ProcessingException e)
		{
			// The failure is reported and rethrown; leave still runs in finally, so enter and
			// leave always pair.
			context.fail(this, e);
			throw e;
		}
		finally
		{
			context.leave(this);
		}
	}
}
