/*
 * Pushes one or more parameter maps through context.output when a push element runs. The
 * constructor reads the element's attributes and rejects an element that names both op and item.
 * With op, the input maps are merged into one "_input" map, and each row that operation returns is
 * pushed as its own map.
 */
package TelveTra;

import java.util.Hashtable;
import java.util.Vector;

/**
 * rsb:push. With op, runs that operation (on the items named in input, else on the default item)
 * and pushes each row it emits, named by out; with item, pushes that item; with neither, pushes
 * the default item.
 */
class PushElement implements Executable
{
	/**
	 * The element is matched under any of these four names, and name keeps the one it was found by
	 * for messages.
	 */
	static final MatchNames NAMES = new MatchNames("push", "rsb:push", "api:push", "arc:push");
	private final Element element;
	private final String name;
	private final String op;
	private final String input;
	private final String out;
	private final String item;

	public PushElement(Element element) throws ConfigException
	{
		this.element = element;
		this.name = NAMES.nameOf(element);
		Hashtable<String, String> a = ElementUtils.readAttributes(element, name, "op", "input", "out", "item");
		op = a.get("op");
		input = a.get("input");
		out = a.get("out");
		item = a.get("item");
		// Here op would push the operation's rows and item a stored item, and the two can't be
		// combined.
		if (op != null && item != null)
			throw new ConfigException(name, "Both op and item can not be given to " + name + ".", element);
	}

	@Override
	public void execute(RequestContext context) throws ProcessingException
	{
		context.setLocation(element.location);
		context.enter(this);
		try
		{
			if (op != null)
			{
				ParameterMap opInput = new ParameterMap("_input");
				// Without input, the operation reads the current item's values.
				if (input == null)
					opInput.putAll(context.getCurrentItem());
				else
				{
					// Input is a comma-separated list of item names. Each one must exist, or the
					// whole push fails before the operation runs.
					String[] names = Base64Codec.split(input, ",", true, false);
					for (int i = 0; i < names.length; i++)
					{
						ParameterMap named = context.findItem(names[i]);
						if (named == null)
							throw new ElementException(name, "The item '" + names[i] + "' given as input does not exist.", element);
						opInput.putAll(named);
					}
				}
				Vector<TelveTra.Record> rows = context.runOperation(op, opInput);
				for (int i = 0; i < rows.size(); i++)
					context.output(new ParameterMap(out == null ? "" : out, rows.get(i)));
			}
			else if (item != null)
			{
				ParameterMap named = context.findItem(item);
				if (named == null)
					throw new ElementException(name, "The item '" + item + "' does not exist.", element);
				context.output(named);
			}
			else
				context.output(context.getCurrentItem());
		}
		catch (ProcessingException e)
		{
			// Reports the failure to the context before rethrowing, and leave still runs
			// afterwards in the finally block.
			context.fail(this, e);
			throw e;
		}
		finally
		{
			context.leave(this);
		}
	}
}
