/*
 * Runs one branch of a select: the enclosing handler tests matches against the selected value,
 * then calls execute to run the children.
 */
package TelveTra;

import java.util.Hashtable;

/**
 * rsb:case value="...": inside an rsb:select, its children run when the selected value equals
 * its value. An rsb:break among them ends this case only.
 */
class CaseBlock implements Executable
{
	static final MatchNames NAMES = new MatchNames("case", "rsb:case", "api:case", "arc:case");
	private final Element element;
	private final Expression2 value;

	public CaseBlock(Element element) throws ProcessingException
	{
		this.element = element;
		String name = NAMES.nameOf(element);
		Hashtable<String, String> a = ElementUtils.readAttributes(element, name, "value");
		if (a.get("value") == null)
			throw new ConfigException(name, "The attribute 'value' must be specified for " + name + ".", element);
		// The parent element's handler must be a ParamElement; the error message names select
		// under this element's own prefix.
		if (!(element.getParent() != null && element.getParent().handler instanceof ParamElement))
			throw new ConfigException(name, name + " can only be used in " + MatchNames.qualify(name, "select") + ".", element);
		this.value = new Expression2(a.get("value"), element);
	}

	public boolean matches(String selected, RequestContext context) throws ProcessingException
	{
		// An exact comparison, so case and whitespace must agree with the selected text.
		return value.evaluate(context).equals(selected);
	}

	@Override
	public void execute(RequestContext context) throws ProcessingException
	{
		try
		{
			ElementUtils.runChildren(element, context);
		}
		catch (BreakException e)
		{
			// The break is turned into an ExitCaseException with the same code, so it leaves only
			// this case.
			throw new ExitCaseException(e.getCode());
		}
	}
}
