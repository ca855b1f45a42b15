package TelveTra;

import java.util.Hashtable;

/**
 * Where a transport reads: the URI's transport, the path it names there, the request settings,
 * and the download that the next opened entry is written to (the transport reads it).
 */
class FileSource
{
	private final TelveTra.Record settings;
	private final SourceType sourceType;
	private final String path;
	private final Hashtable<String, String> properties = new Hashtable<String, String>();
	private DownloadTask task;
	private final InputConfig config;

	public FileSource(InputConfig config, TelveTra.Record settings, String uri) throws ProcessingException
	{
		this.config = config;
		this.settings = settings;
		this.sourceType = SourceType.fromUri(uri);
		// HTTP(S) keeps the whole URL. Other store schemes drop only the scheme, keeping the
		// container and path.
		if (sourceType == SourceType.LOCAL_FILE)
			path = UriUtils.normalizePath(uri);
		else if (sourceType == SourceType.HTTP || sourceType == SourceType.HTTPS)
			path = uri;
		else
			path = uri.substring(UriUtils.getScheme(uri).length());
	}

	public SourceType getSourceType()
	{
		return sourceType;
	}

	/** The path on the transport: a local path, the whole URL for HTTP(S), else the URI after its scheme. */
	public String getPath()
	{
		return path;
	}

	/** A setting of the listing or download: one set here, else the request's. */
	public String getProperty(String name)
	{
		// Names here are stored lowercased, so they match in any case. The request settings are
		// looked up with the name as given.
		String value = properties.get(name.toLowerCase());
		return value != null ? value : settings == null ? null : settings.get(name);
	}

	public void setProperty(String name, String value)
	{
		// A null value removes the setting made here, so the request's setting shows again.
		if (value == null)
			properties.remove(name.toLowerCase());
		else
			properties.put(name.toLowerCase(), value);
	}

	/** The download that the next entry the transport opens is written to. */
	public void submit(DownloadTask task)
	{
		// Only one download is held, and a later submit replaces it.
		this.task = task;
	}

	/** The download set by submit, or null. */
	public DownloadTask getTask()
	{
		return task;
	}

	/** The operation's input the source was made for. */
	public InputConfig getConfig()
	{
		return config;
	}

	/** The request settings. */
	public TelveTra.Record getSettings()
	{
		return settings;
	}
}
