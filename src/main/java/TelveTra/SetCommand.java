package TelveTra;

/**
 * A rule among rules (rsb:match and its group): evaluated against the request, with an optional
 * fallback element that runs when the rule does not apply.
 */
interface SetCommand
{
	void evaluate(RequestContext context) throws ProcessingException;

	void setFallback(Element element);
}
