package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes, lists and stores a table's files, on the local disk or, for a URI of a store, through
 * the transport of its scheme with the operation's settings.
 */
final class FileDeleter
{
	private FileDeleter()
	{
	}

	public static void delete(InputConfig config, String path) throws ProcessingException
	{
		FileHandle transport = open(config, path);
		try
		{
			transport.delete(new RemoteFileEntry(SourceType.fromUri(path), path));
		}
		finally
		{
			// The transport is closed even when the delete fails.
			transport.close();
		}
	}

	/** Stores a local file as the file of a path. */
	public static void upload(InputConfig config, String path, java.io.File file) throws ProcessingException, java.io.IOException
	{
		FileHandle transport = open(config, path);
		// try-with-resources closes the local stream before the finally closes the transport.
		try (java.io.InputStream in = new java.io.FileInputStream(file))
		{
			transport.upload(new RemoteFileEntry(SourceType.fromUri(path), path), in);
		}
		finally
		{
			transport.close();
		}
	}

	/** Whether a path names a folder: a local one, or a URI under which the store lists files. */
	public static boolean isFolder(InputConfig config, String path) throws ProcessingException
	{
		// For a store URI, a folder is one that lists at least one file; an empty remote folder
		// counts as not a folder.
		return UriResolver.needsDownload(path) ? list(config, path, "*").length > 0 : StringUtils2.isDirectory(path);
	}

	/** The paths of the folder's files whose names match the pattern, sorted. */
	public static String[] list(InputConfig config, String folder, String pattern) throws ProcessingException
	{
		if (!UriResolver.needsDownload(folder))
			return StringUtils2.listFiles(folder, pattern);
		FileHandle transport = open(config, folder);
		List<String> result = new ArrayList<String>();
		try
		{
			for (RemoteFileEntry entry : transport.listEntries(new RemoteFileEntry(SourceType.fromUri(folder), folder)))
			{
				if (StringUtils2.wildcardMatch(pattern, entry.getName()))
					result.add(entry.getPath());
			}
		}
		finally
		{
			transport.close();
		}
		// Sorted by full path, so the order does not depend on the transport.
		java.util.Collections.sort(result);
		return result.toArray(new String[0]);
	}

	private static FileHandle open(InputConfig config, String path) throws ProcessingException
	{
		// Each transport gets a new record, filled from the config's record and then the
		// connection's settings.
		TelveTra.Record settings = config.newRecord();
		StringUtils2.copyProperties(config.getRecord(), settings, false);
		StorageSupport.applyConnectionSettings(config, settings, (ConnectionHolder) config.getAttribute("connection"));
		return TransportFactory.getInstance().open(new FileSource(config, settings, path));
	}
}
