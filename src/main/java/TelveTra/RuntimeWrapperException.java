package TelveTra;

/**
 * Carries a checked error out through a method that may not declare it.
 */
public class RuntimeWrapperException extends RuntimeException
{
	public RuntimeWrapperException(Throwable cause)
	{
		// The cause is kept, so getCause gives back the original checked error.
		super(ArchiveException.messageOf(cause), cause);
	}
}
