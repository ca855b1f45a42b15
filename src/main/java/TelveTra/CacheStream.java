package TelveTra;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a cached copy of an output under a key: the bytes go to a temporary file beside the
 * cache file (as first named), which takes its place when the stream is closed.
 */
class CacheStream extends OutputStream implements TemplateCache
{
	private String file;
	private String key;
	private final File temp;
	private OutputStream out;

	public CacheStream(String file, String key) throws IOException
	{
		this.file = file;
		this.key = key;
		// The temporary file stays beside the first name, even after setFile.
		this.temp = new File(file + ".tmp");
		this.out = new FileOutputStream(temp);
	}

	public String getFile()
	{
		return file;
	}

	public String getKey()
	{
		return key;
	}

	/** Where the copy goes when the stream closes; null drops the copy. */
	@Override
	public void setFile(String file)
	{
		this.file = file;
	}

	@Override
	public void setKey(String key)
	{
		this.key = key;
	}

	@Override
	public void write(int b) throws IOException
	{
		out.write(b);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException
	{
		out.write(data, offset, length);
	}

	@Override
	public void flush() throws IOException
	{
		out.flush();
	}

	/** Ends the copy: the cache file is replaced by what was written. */
	@Override
	public void close() throws IOException
	{
		// Closing again does nothing.
		if (out == null)
			return;
		out.close();
		out = null;
		if (file == null)
		{
			temp.delete();
			return;
		}
		File target = new File(file);
		// The old file goes first because File.renameTo need not replace an existing file; between
		// the two steps no file is at the target.
		if (target.exists() && !target.delete())
			throw new IOException("The cache file " + file + " could not be replaced.");
		if (!temp.renameTo(target))
			throw new IOException("The cache file " + file + " could not be written.");
	}
}
