package TelveTra;

/**
 * A conditional block (rsb:equals, rsb:notequals, ...): the value of an attribute (of the item
 * named by item, else the default item; "item.attr" also names the item) is compared with value
 * by the operator. When the comparison holds, the children run, or with action="break" the
 * enclosing block ends.
 */
abstract class ConditionBase implements Executable
{
	protected Element context;
	/** The attribute value read by the last evaluation. */
	protected String cachedValue;
	protected Expression2 attribute;
	protected Expression2 value;
	protected Expression2 item;
	protected String action;
	/** equals, equalsignorecase, notequals or notequalsignorecase. */
	protected String operator;

	public abstract String getName();

	/** Whether the comparison holds now. */
	public boolean holds(RequestContext requestContext) throws ProcessingException
	{
		String attrName = attribute.evaluate(requestContext);
		ParameterMap target = requestContext.getCurrentItem();
		// An explicit item takes the attribute name whole, dots included.
		if (item != null)
			target = requestContext.findItem(item.evaluate(requestContext));
		else if (attrName.indexOf('.') > 0)
		{
			// Otherwise "row.name" reads attribute name of item row; only the first dot splits,
			// and a leading dot doesn't.
			target = requestContext.findItem(attrName.substring(0, attrName.indexOf('.')));
			attrName = attrName.substring(attrName.indexOf('.') + 1);
		}
		// A missing item or attribute gives null, which equals nothing, so the notequals forms
		// hold.
		cachedValue = target == null ? null : target.get(attrName);
		String expected = value.evaluate(requestContext);
		boolean ignoreCase = operator.endsWith("ignorecase");
		boolean equal = cachedValue != null && (ignoreCase ? cachedValue.equalsIgnoreCase(expected) : cachedValue.equals(expected));
		// The prefix picks the test; the ignorecase suffix only changes how the strings compare.
		if (operator.startsWith("notequals"))
			return !equal;
		if (operator.startsWith("equals"))
			return equal;
		// An unknown operator fails only when the block runs, after both sides are evaluated.
		throw new ElementException(getName(), "Unknown comparison " + operator + ".", context);
	}

	@Override
	public void execute(RequestContext requestContext) throws ProcessingException
	{
		requestContext.setLocation(context.location);
		requestContext.enter(this);
		try
		{
			if (holds(requestContext))
			{
				// With no action the children run; break ends the enclosing block instead, and the
				// action compares ignoring case.
				if (action == null)
					ElementUtils.runChildren(context, requestContext);
				else if (action.equalsIgnoreCase("break"))
					throw new BreakException(getName());
				else
					throw new ElementException(getName(), "Unknown action " + action + ".", context);
			}
		}
		catch (ProcessingException e)
		{
			// A break ends the block rather than failing it, so it is passed up without being
			// reported.
			if (!(e instanceof BreakException))
				requestContext.fail(this, e);
			throw e;
		}
		finally
		{
			// Leaving runs on every path, breaks and failures included.
			requestContext.leave(this);
		}
	}
}
