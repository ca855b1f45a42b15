package TelveTra;

import java.io.File;
import java.util.Hashtable;

/**
 * The files a connection fetched into its local folder, each with the call ("ListTables",
 * "ListColumns", ...) that fetched it, kept in the connection's metadata store. Only a file that
 * is not on disk yet when it is stored is recorded, so a local source file is never taken for a
 * fetched copy (and never deleted as one).
 */
class FileCache
{
	private static final String KEY = "downloadedFiles";

	private final Hashtable<String, String> files;
	private final String path;
	private final String sessionId;

	@SuppressWarnings("unchecked")
	public FileCache(ConnectionHolder connection, String path, String sessionId)
	{
		MetadataStore store = connection.getMetadataStore();
		// Locked on the store so caches made at the same time share one table, rather than each
		// putting its own.
		synchronized (store)
		{
			Hashtable<String, String> table = (Hashtable<String, String>) store.get(KEY);
			if (table == null)
			{
				table = new Hashtable<String, String>();
				store.put(KEY, table);
			}
			this.files = table;
		}
		this.path = path;
		this.sessionId = sessionId;
	}

	/** Whether the file is recorded as fetched. */
	public boolean exists()
	{
		// A null path is never recorded, so it never exists.
		return path != null && files.containsKey(path);
	}

	/** Whether the recorded file was fetched by the given call; "*" matches every call. */
	public boolean matches(String call)
	{
		String stored = path == null ? null : files.get(path);
		// Call names compare ignoring case.
		return stored != null && ("*".equals(call) || stored.equalsIgnoreCase(call));
	}

	/** Records the file as fetched by this cache's call, when it is not on disk yet. */
	public void store(ConnectionHolder connection)
	{
		// Records only while the file is not on disk yet, so it must be called before the file is
		// written. A null sessionId records nothing.
		if (path != null && sessionId != null && !new File(path).exists())
			files.put(path, sessionId);
	}

	public void remove(ConnectionHolder connection)
	{
		if (path != null)
			files.remove(path);
	}
}
