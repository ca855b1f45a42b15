package TelveTra;

/**
 * A request for one file on a store: the file's URI with its transport, container and path
 * there, the request's settings, and the local file its content is copied to.
 */
class FileRequest extends ProviderRequest
{
	private final InputConfig config;

	private final String uri;

	private final SourceType sourceType;

	private final String container;

	private final String path;

	private LocalPath localPath;

	/** A request that names no file yet: its settings are filled by InputConfig.configureRequest. */
	public FileRequest()
	{
		super("Container", "RemotePath", "LocalFile");
		this.config = null;
		this.uri = null;
		this.sourceType = null;
		// A request with no file has an empty container and a null path.
		this.container = "";
		this.path = null;
	}

	/**
	 * A request for the file a URI names: a local path has no container; a URI of a store has its
	 * first segment after the scheme as container ("s3://bucket/dir/f.parquet": "bucket", "dir/f.parquet").
	 */
	public FileRequest(InputConfig config, TelveTra.Record settings, String uri) throws ProcessingException
	{
		super("Container", "RemotePath", "LocalFile");
		// The settings are set before fromUri, which may throw for the URI.
		setSettings(settings);
		this.config = config;
		this.uri = uri;
		this.sourceType = SourceType.fromUri(uri);
		if (sourceType == SourceType.LOCAL_FILE)
		{
			container = "";
			// A local URI keeps the whole normalized path. Only store URIs are split into
			// container and path.
			path = UriUtils.normalizePath(uri);
		}
		else
		{
			FileLocation location = FileLocation.of(uri);
			container = location.getContainer();
			path = location.getPath();
		}
	}

	public InputConfig getConfig()
	{
		return config;
	}

	public String getUri()
	{
		return uri;
	}

	public SourceType getSourceType()
	{
		return sourceType;
	}

	public String getContainer()
	{
		return container;
	}

	public String getPath()
	{
		return path;
	}

	public LocalPath getLocalPath()
	{
		return localPath;
	}

	/**
	 * The only field that changes after construction; download fails while it is null.
	 */
	public void setLocalPath(LocalPath localPath)
	{
		this.localPath = localPath;
	}
}
