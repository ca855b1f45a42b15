package TelveTra;

/**
 * Wraps an error of an engine behind a facade, keeping its message and code.
 */
public class DriverException extends ArchiveException
{
	public DriverException(Throwable cause)
	{
		// Only the cause is given, with no message of its own added.
		super(cause);
	}
}
