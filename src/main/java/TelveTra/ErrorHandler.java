package TelveTra;

import java.util.Hashtable;

/**
 * rsb:catch [code="pattern"]: handles an error whose code matches the pattern ("*" when none is
 * given). The error's code and message are set in the _error item and the children run.
 */
class ErrorHandler
{
	static final MatchNames NAMES = new MatchNames("catch", "rsb:catch", "api:catch", "arc:catch");
	private final Element element;
	private final String code;
	private ProcessingException error;
	private boolean handled;

	public ErrorHandler(Element element) throws ConfigException
	{
		this.element = element;
		Hashtable<String, String> a = ElementUtils.readAttributes(element, NAMES.nameOf(element), "code");
		// Without a code attribute every error is caught.
		this.code = a.get("code") == null ? "*" : a.get("code");
	}

	public void setError(ProcessingException error)
	{
		this.error = error;
		// A new error clears handled until handle() has looked at it.
		this.handled = false;
	}

	public void handle(RequestContext context) throws ProcessingException
	{
		// An error without a code is matched as empty text.
		String errorCode = error == null || error.getCode() == null ? "" : error.getCode();
		// No error set: nothing is handled and the children do not run.
		handled = error != null && GlobUtils.matches(errorCode, code);
		if (!handled)
			return;
		// _error is filled before the children run so they can read code and message.
		ParameterMap item = context.getItem("_error");
		item.put("code", errorCode);
		item.put("message", error.getMessage());
		ElementUtils.runChildren(element, context);
	}

	public boolean isHandled()
	{
		return handled;
	}
}
