package TelveTra;

/**
 * The columns of a fetched file could not be read (the fetched copy is deleted); it carries the
 * read error's message.
 */
class MetadataReadException extends ProcessingException
{
	public MetadataReadException(Exception cause)
	{
		// Keeps the code of a ProcessingException cause; any other cause gets an empty code.
		super(cause instanceof ProcessingException ? ((ProcessingException) cause).getCode() : "", StringUtils2.errorMessage(cause), cause);
	}
}
