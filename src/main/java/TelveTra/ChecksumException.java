package TelveTra;

/**
 * An error in data being decoded or checked: a bad header, magic number, code or value.
 */
public class ChecksumException extends ArchiveException
{
	public ChecksumException(String message)
	{
		super(message);
	}

	/**
	 * Carries a numeric code with the message, as ArchiveException does.
	 */
	public ChecksumException(int code, String message)
	{
		super(code, message);
	}
}
