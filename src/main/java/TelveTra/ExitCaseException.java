package TelveTra;

/**
 * Ends the rsb:case that runs, and only that case: an rsb:break met inside a case.
 */
class ExitCaseException extends ProcessingException
{
	public ExitCaseException(String code)
	{
		super(code, "break");
	}
}
