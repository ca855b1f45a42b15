package TelveTra;

/**
 * Lists the files of a FileConfig's folder through the transport of its scheme: the shared
 * instance opens one on a config, which lists.
 */
final class FileStorageProvider
{
	/**
	 * The shared instance holds no transport, so list on it throws. open returns a new provider
	 * each time.
	 */
	private static final FileStorageProvider INSTANCE = new FileStorageProvider(null);

	private final FileHandle handle;

	private FileStorageProvider(FileHandle handle)
	{
		this.handle = handle;
	}

	public static FileStorageProvider getInstance()
	{
		return INSTANCE;
	}

	/** Opens the transport of the config's scheme. */
	public FileStorageProvider open(FileConfig config) throws ProcessingException
	{
		return new FileStorageProvider(TransportFactory.getInstance().open(config));
	}

	/** The files of a folder, listed when they are first walked. */
	public FileList list(RemoteFileEntry folder) throws ProcessingException
	{
		if (handle == null)
			throw ErrorMessages3.error("The file storage is not open.");
		// The list closes this handle after its first walk.
		return new FileList(handle, folder);
	}
}
