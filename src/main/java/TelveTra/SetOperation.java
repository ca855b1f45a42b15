/*
 * Builds a set step either from an element or from explicit parts, and at run time stores the
 * evaluated value under an attribute of a chosen item. execute wraps run in the context's enter
 * and leave calls and records a fail on error; run picks the item, strips any item prefix from the
 * name, and declares a namespace prefix when one is asked for.
 */
package TelveTra;

import java.util.Hashtable;

/**
 * rsb:set attr="[item.]name" value="..." [item="..."] [ns="uri"]: sets an attribute of an item
 * (the default item when none is named) to the evaluated value; without a value attribute the
 * element's text is the value. With ns, the attribute's prefix is declared for that namespace.
 */
class SetOperation implements Executable
{
	static final MatchNames NAMES = new MatchNames("set", "rsb:set", "api:set", "arc:set");
	private final String name;
	private final String itemName;
	private final String attr;
	private final Expression2 value;
	private final String namespace;
	private final Element element;

	public SetOperation(String name, String itemName, String attr, String value, String namespace, Element element) throws ElementException
	{
		this.name = name;
		this.itemName = itemName;
		this.attr = attr;
		this.value = new Expression2(value, element);
		this.namespace = namespace;
		this.element = element;
	}

	public SetOperation(Element element) throws ProcessingException
	{
		this(NAMES.nameOf(element), element, ElementUtils.readAttributes(element, NAMES.nameOf(element), "attr", "value", "item", "ns"));
	}

	private SetOperation(String name, Element element, Hashtable<String, String> a) throws ElementException
	{
		// The value attribute wins, and without it the element's text becomes the expression. attr
		// is checked only after this call because the delegating call must come first.
		this(name, a.get("item"), a.get("attr"), a.get("value") != null ? a.get("value") : element.getText(), a.get("ns"), element);
		if (attr == null)
			throw new ElementException(name, "The attribute 'attr' must be specified for " + name + ".", element);
	}

	@Override
	public void execute(RequestContext context) throws ProcessingException
	{
		if (element != null)
			context.setLocation(element.location);
		context.enter(this);
		try
		{
			run(this, context);
		}
		catch (ProcessingException e)
		{
			context.fail(this, e);
			throw e;
		}
		finally
		{
			context.leave(this);
		}
	}

	public static void run(SetOperation op, RequestContext context) throws ProcessingException
	{
		String target = op.attr;
		ParameterMap item;
		int dot = target.indexOf('.');
		// An item attribute wins and keeps the whole name, so item a with attr b.c sets b.c on a.
		// Otherwise attr out.name sets name on item out, and a leading dot (index 0) keeps the
		// current item.
		if (op.itemName != null)
			item = context.getItem(op.itemName);
		else if (dot > 0)
		{
			item = context.getItem(target.substring(0, dot));
			target = target.substring(dot + 1);
		}
		else
			item = context.getCurrentItem();
		// Catches an empty name, as from attr "" or attr "out.".
		if (target.length() == 0)
			throw new ElementException(op.name, "No attribute name is given to set.", op.element);
		int colon = target.indexOf(':');
		if (op.namespace != null && colon > 0)
			item.declareNamespace(target.substring(0, colon), op.namespace);
		item.put(target, op.value.evaluate(context));
	}
}
