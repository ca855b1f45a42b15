package TelveTra;

/**
 * The base of the errors a query raises, with a message only.
 */
public class BaseException extends Exception
{
	public BaseException()
	{
		super();
	}

	public BaseException(String message)
	{
		super(message);
	}
}
