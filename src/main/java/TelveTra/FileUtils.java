package TelveTra;

import java.io.File;

/**
 * Local file helpers for fetched copies.
 */
final class FileUtils
{
	private FileUtils()
	{
	}

	/** Whether a local copy must be fetched: it is not on disk as a file. */
	public static boolean isOutdated(String path)
	{
		// A null path means there is no copy yet, so one must be fetched.
		return path == null || !new File(path).isFile();
	}

	/** Deletes a file; a missing one is left as it is. */
	public static void delete(String path) throws ProcessingException
	{
		File file = new File(path);
		// Fails only when the file exists and could not be removed.
		if (file.exists() && !file.delete())
			throw ErrorMessages3.error("The file '{0}' could not be deleted.", new Object[] { path });
	}
}
