package TelveTra;

/**
 * A ListData read failed after its file was fetched (the fetched copy is deleted); it carries the
 * read error's code and message.
 */
class ListDataException extends ProcessingException
{
	public ListDataException(ProcessingException cause)
	{
		// Keeps the read error's code and message so callers see them unchanged.
		super(cause.getCode(), cause.getMessage(), cause);
	}
}
