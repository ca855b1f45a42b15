/*
 * Writes downloaded bytes into a local file opened at the first write, so a download that writes
 * nothing creates no file.
 */
package TelveTra;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A download into a local file, opened at the first write (appending or replacing it).
 */
class FileDownloadTask extends DownloadTask
{
	private final String localPath;
	private final boolean append;
	private OutputStream out;

	public FileDownloadTask(String localPath, boolean append)
	{
		this.localPath = localPath;
		this.append = append;
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException
	{
		if (out == null)
		{
			// The absolute path gives a parent even for a bare file name, and any missing folders
			// are made before the file is opened.
			File parent = new File(localPath).getAbsoluteFile().getParentFile();
			if (parent != null)
				parent.mkdirs();
			out = new FileOutputStream(localPath, append);
		}
		out.write(data, offset, length);
	}

	@Override
	public void cancel() throws IOException
	{
		if (out != null)
		{
			out.close();
			// A later write then reopens the file, replacing it unless append is set.
			out = null;
		}
	}
}
