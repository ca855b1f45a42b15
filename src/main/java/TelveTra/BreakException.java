package TelveTra;

/**
 * Raised by rsb:break (or by an output sink that wants no more items) to end the enclosing block.
 */
class BreakException extends ProcessingException
{
	/**
	 * code is the element name as written, such as rsb:break or break.
	 */
	public BreakException(String code)
	{
		super(code, "break");
	}
}
