package TelveTra;

/**
 * A renewal that also voids the result of the procedure call the request runs in: the call's
 * result is reset and prepared again before the request is repeated.
 */
public class CallResultException extends RenewableException
{
	/**
	 * The code and message go unchanged to RenewableException.
	 */
	public CallResultException(String code, String message)
	{
		super(code, message);
	}
}
