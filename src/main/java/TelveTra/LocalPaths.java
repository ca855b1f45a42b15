package TelveTra;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Opens local files to be written. */
final class LocalPaths
{
	private LocalPaths()
	{
	}

	/**
	 * Opens the file for writing: with create it is made (emptied where it exists); without, it
	 * must exist and is appended to.
	 */
	public static LocalPath open(String path, boolean create) throws IOException
	{
		File file = new File(path);
		// A directory also fails this check.
		if (!create && !file.isFile())
			throw new IOException("The local file '" + path + "' does not exist.");
		// Append is the opposite of create: without create the stream appends; with it, an
		// existing file is emptied.
		return new LocalPath(path, new FileOutputStream(file, !create));
	}
}
