package TelveTra;

/**
 * A rule among rules (rsb:match and its rsb:else group): evaluated against the request, with an
 * optional fallback element that runs when the rule does not apply. A rule runs wherever a step
 * runs.
 */
interface SetCommand extends Executable
{
	void evaluate(RequestContext context) throws ProcessingException;

	void setFallback(Element element);

	/**
	 * Running a rule as a step only evaluates it; whether the fallback runs is up to evaluate.
	 */
	@Override
	default void execute(RequestContext context) throws ProcessingException
	{
		evaluate(context);
	}
}
