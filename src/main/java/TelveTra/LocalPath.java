package TelveTra;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A local file opened to be written: a download fills it, and it is closed before it is read. */
class LocalPath
{
	private final String path;

	private OutputStream out;

	LocalPath(String path, OutputStream out)
	{
		this.path = path;
		this.out = out;
	}

	/** Where the file's content is written; a closed path can't be written. */
	public OutputStream getOutputStream() throws IOException
	{
		if (out == null)
			throw new IOException("The local file '" + path + "' is closed.");
		return out;
	}

	public void close() throws IOException
	{
		if (out != null)
		{
			out.close();
			// Set to null after closing, so a second close does nothing and getOutputStream then
			// throws.
			out = null;
		}
	}
}
