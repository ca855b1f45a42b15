package TelveTra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * A template whose format the engine does not read (an Excel workbook, a template:// resource):
 * its content is written to the output unchanged, with no references replaced.
 */
class UnsupportedTemplate extends Template
{
	private final String path;
	private final String baseDir;
	/**
	 * Null until load or loadFrom succeeds; render refuses to run before then.
	 */
	private byte[] content;

	public UnsupportedTemplate(String path, String baseDir)
	{
		this.path = path;
		this.baseDir = baseDir;
	}

	/** Reads the content from a stream, which is closed. */
	public void loadFrom(InputStream in) throws ProcessingException
	{
		// The try takes ownership of the stream, so it is closed even when reading fails.
		try (InputStream s = in)
		{
			content = s.readAllBytes();
		}
		catch (IOException e)
		{
			throw new ProcessingException("rsb:parse", "The template '" + path + "' could not be read: " + ExceptionUtil.getMessage(e), e);
		}
	}

	/** Reads the content from the file, a relative path not found as given resolving against the base folder. */
	public void load() throws ProcessingException
	{
		File f = new File(path);
		// A relative path is tried as given first and only then under baseDir; an absolute path
		// never falls back.
		if (!f.isFile() && !f.isAbsolute() && baseDir != null)
			f = new File(baseDir, path);
		// Checked again after the fallback, so the message names the path as the caller gave it.
		if (!f.isFile())
			throw new ProcessingException("rsb:parse", "The file '" + path + "' does not exist.");
		try
		{
			content = Files.readAllBytes(f.toPath());
		}
		catch (IOException e)
		{
			throw new ProcessingException("rsb:parse", "The template '" + path + "' could not be read: " + ExceptionUtil.getMessage(e), e);
		}
	}

	@Override
	public Object scope()
	{
		return path;
	}

	@Override
	public void render(RequestContext context) throws ProcessingException
	{
		if (content == null)
			throw new ProcessingException("rsb:render", "The template " + path + " has not been loaded.");
		// The bytes are written exactly as read; no references are replaced.
		write(context, content, path);
	}
}
