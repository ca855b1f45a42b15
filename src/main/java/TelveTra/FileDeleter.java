package TelveTra;

/**
 * Deletes a table's file.
 */
final class FileDeleter
{
	private FileDeleter()
	{
	}

	public static void delete(String path) throws ProcessingException
	{
		FileUtils.delete(path);
	}
}
