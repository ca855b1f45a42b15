package TelveTra;

/**
 * A request refused because what it rests on has run out (a session or token to be renewed);
 * it is run again after the renewal rather than after a wait.
 */
public class RenewableException extends ProcessingException
{
	public RenewableException(String code, String message)
	{
		// Differs from ProcessingException only by type, so callers tell a renewal apart by its
		// class.
		super(code, message);
	}
}
