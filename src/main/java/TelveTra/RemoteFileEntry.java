package TelveTra;

/**
 * A file or folder that a transport lists: its transport, its path as the transport names it,
 * and its name (the last segment of the path).
 */
class RemoteFileEntry
{
	private final SourceType transport;
	private final String path;
	private final String name;
	private final boolean file;

	public RemoteFileEntry(SourceType transport, String path, String name, boolean file)
	{
		this.transport = transport;
		this.path = path;
		this.name = name;
		this.file = file;
	}

	/** The entry at a path whose kind is not known yet (what a listing or a download starts from). */
	public RemoteFileEntry(SourceType transport, String path)
	{
		// The unknown kind is stored as false, so a remote entry made this way reports that it is
		// not a file.
		this(transport, path, StringUtils2.lastSegment(path), false);
	}

	public SourceType getTransport()
	{
		return transport;
	}

	public String getPath()
	{
		return path;
	}

	public String getName()
	{
		return name;
	}

	/** Whether the entry is a file: a local one as the disk says now, a remote one as it was listed. */
	public boolean isFile()
	{
		// For LOCAL_FILE the disk is asked on every call, so the answer can change, and the stored
		// flag is not used.
		return transport == SourceType.LOCAL_FILE ? new java.io.File(path).isFile() : file;
	}
}
