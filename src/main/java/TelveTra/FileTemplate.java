package TelveTra;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A text template, from a file or given inline: literal text with [ref] and [ref | formatter]
 * references, as in script attribute values, that are read from the render's items.
 */
class FileTemplate extends Template
{
	private String path;
	private String baseDir;
	private Expression2 body;

	/** A template of the file at path (null for inline template data). */
	public FileTemplate(String path)
	{
		this(path, null);
	}

	/** A template of the file at path, a relative path not found as given resolving against baseDir. */
	public FileTemplate(String path, String baseDir)
	{
		this.path = path;
		this.baseDir = baseDir;
	}

	private File file()
	{
		File f = new File(path);
		// A relative path that is not a file from the working directory resolves against baseDir.
		// For example, missing "t.txt" with baseDir "/srv" gives "/srv/t.txt".
		return f.isFile() || f.isAbsolute() || baseDir == null ? f : new File(baseDir, path);
	}

	public boolean exists()
	{
		// Inline template data has no path and so never exists as a file.
		return path != null && file().isFile();
	}

	/** Reads the template file as UTF-8. */
	public void load() throws ProcessingException
	{
		String text;
		try
		{
			text = new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new ProcessingException("rsb:parse", "The file '" + path + "' could not be read: " + ExceptionUtil.getMessage(e), e);
		}
		// load gives no source or owner, so initialize builds a "template" element on a ScriptFile
		// of the path, used for messages.
		initialize(baseDir, path, text, null, null);
	}

	/**
	 * Sets the template's text. source is the document the text came from and owner the element
	 * that names the template (both only for messages; made from path when null).
	 */
	public void initialize(String baseDir, String path, String text, ScriptFile source, Element owner) throws ProcessingException
	{
		// These overwrite the constructor's values, so scope() and exists() follow the last text
		// set.
		this.baseDir = baseDir;
		this.path = path;
		if (owner == null)
			owner = new Element("template", "template", null, null, source == null ? new ScriptFile(path) : source, 1);
		this.body = new Expression2(text, owner);
	}

	@Override
	public Object scope()
	{
		return path == null ? "templatedata" : file().getPath();
	}

	@Override
	public void render(RequestContext context) throws ProcessingException
	{
		// body is set only by initialize, which load calls.
		if (body == null)
			throw new ProcessingException("rsb:render", "The template " + scope() + " has not been loaded.");
		write(context, Base64Codec.getBytes(body.evaluate(context)), String.valueOf(scope()));
	}
}
