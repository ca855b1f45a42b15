package TelveTra;

import java.io.File;
import java.util.ArrayList;

/**
 * A transport opened on a FileSource: it lists the entries of a folder and opens an entry. This
 * class is the local file system; the transports of other schemes extend it (TransportFactory).
 */
class FileHandle
{
	protected final FileSource source;

	public FileHandle(FileSource source)
	{
		this.source = source;
	}

	/**
	 * The files of a folder that match the source's IncludeFiles, and those of its subfolders
	 * when IncludeSubdirectories is true; none when the path is a file.
	 */
	public ArrayList<RemoteFileEntry> listEntries(RemoteFileEntry folder) throws ProcessingException
	{
		File dir = new File(folder.getPath());
		if (!dir.exists())
			throw ErrorMessages3.error("The folder or file '{0}' given by the URI does not exist.", new Object[] { folder.getPath() });
		ArrayList<RemoteFileEntry> result = new ArrayList<RemoteFileEntry>();
		if (dir.isDirectory())
		{
			boolean recurse = StringUtils2.toBoolean(source.getProperty("IncludeSubdirectories"), false);
			list(folder.getPath(), recurse, result);
		}
		return result;
	}

	private void list(String path, boolean recurse, ArrayList<RemoteFileEntry> result) throws ProcessingException
	{
		String[] names = new File(path).list();
		if (names == null)
			throw ErrorMessages3.error("The folder '{0}' cannot be read.", new Object[] { path });
		java.util.Arrays.sort(names);
		String base = path.endsWith("/") || path.endsWith("\\") ? path : path + File.separator;
		for (String name : names)
		{
			File child = new File(base + name);
			if (child.isFile() && included(name))
				result.add(new RemoteFileEntry(source.getSourceType(), base + name, name, true));
			else if (child.isDirectory() && recurse)
				list(base + name, true, result);
		}
	}

	/** IncludeFiles: comma-separated masks ("*.parquet", ".parquet" or "parquet"), NOEXT for names without an extension. */
	boolean included(String name)
	{
		String filter = StringUtils2.defaultIfBlank(source.getProperty("IncludeFiles"), "*");
		for (String mask : StringUtils2.split(filter, true, ",", true))
		{
			if (mask.equalsIgnoreCase("NOEXT"))
			{
				if (name.indexOf('.') < 0)
					return true;
				continue;
			}
			String pattern = mask.startsWith("*") ? mask : mask.startsWith(".") ? "*" + mask : "*." + mask;
			if (StringUtils2.wildcardMatch(pattern, name))
				return true;
		}
		return false;
	}

	/**
	 * Opens an entry to be read: a local file must exist and be readable; it is copied into the
	 * submitted download where one is set.
	 */
	public void open(RemoteFileEntry entry) throws ProcessingException
	{
		File file = new File(entry.getPath());
		if (file.isDirectory())
			throw ErrorMessages3.error("'{0}' is a folder, not a data file.", new Object[] { entry.getPath() });
		if (!file.isFile())
			throw ErrorMessages3.error("The file '{0}' does not exist.", new Object[] { entry.getPath() });
		if (!file.canRead())
			throw ErrorMessages3.error("The file '{0}' cannot be read.", new Object[] { entry.getPath() });
		try
		{
			if (source.getTask() != null)
				write(entry, java.nio.file.Files.readAllBytes(file.toPath()));
		}
		catch (java.io.IOException e)
		{
			throw ErrorMessages3.error("The file '{0}' cannot be read.", new Object[] { entry.getPath() });
		}
	}

	/** Writes the content of an opened entry into the submitted download. */
	protected void write(RemoteFileEntry entry, byte[] content) throws ProcessingException
	{
		try
		{
			source.getTask().write(content, 0, content.length);
		}
		catch (java.io.IOException e)
		{
			throw ErrorMessages3.error("The file '{0}' could not be read: {1}", new Object[] { entry.getPath(), e.getMessage() });
		}
	}

	/** Stores the content as the file of an entry, replacing what it held. */
	public void upload(RemoteFileEntry entry, java.io.InputStream content) throws ProcessingException, java.io.IOException
	{
		File file = new File(entry.getPath());
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		java.nio.file.Files.copy(content, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes the file of an entry. */
	public void delete(RemoteFileEntry entry) throws ProcessingException
	{
		FileUtils.delete(entry.getPath());
	}

	/** Ends the use of the transport; the local file system holds nothing open between calls. */
	public void close() throws ProcessingException
	{
	}
}
