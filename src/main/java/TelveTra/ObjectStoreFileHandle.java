package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The transport of s3: URIs, on Amazon S3 or, as ConnectionType names it, an S3-compatible store
 * (Wasabi, Oracle Cloud Storage): s3://bucket/folder. The request settings come through
 * ConnectionSettings (credentials and region, the S3 or S3-compatible settings, the common
 * ones), the requests go through the storage client and each is retried by RequestRetrier.
 */
class ObjectStoreFileHandle extends FileHandle
{
	private final ObjectCopier client;

	public ObjectStoreFileHandle(FileSource source) throws ProcessingException
	{
		super(source);
		InputConfig config = source.getConfig();
		ConnectionHolder connection = (ConnectionHolder) config.getAttribute("connection");
		TelveTra.Record settings = source.getSettings() != null ? source.getSettings() : new TelveTra.Record();
		// Precondition: the config carries a "connection" attribute, since its properties are read
		// right away.
		ProviderType provider = providerOf(connection.getProperty("ConnectionType"));
		// Applied in this order, all before Region and StorageBaseURL are read from settings.
		ConnectionSettings.applyRegionSettings(config, settings, connection);
		if (provider == null)
			ConnectionSettings.applyS3Settings(settings, connection);
		else
			ConnectionSettings.applyS3CompatibleSettings(config, settings, connection, provider);
		ConnectionSettings.applyCommonSettings(settings, connection);

		String region = StringUtils2.defaultIfEmpty(settings.get("Region"), "us-east-1");
		// The settings' URL wins, then the connection's StorageBaseURL, and only then the
		// provider's default.
		String url = StringUtils2.defaultIfEmpty(settings.get("StorageBaseURL"), connection.getProperty("StorageBaseURL"));
		if (StringUtils2.isEmpty(url))
			url = provider == ProviderType.WASABI ? "https://s3." + region + ".wasabisys.com"
				: provider == ProviderType.ORACLE_CLOUD_STORAGE ? "https://" + settings.get("OracleNamespace") + ".compat.objectstorage." + region + ".oraclecloud.com"
				: "https://s3." + region + ".amazonaws.com";
		// The client must exist before configure, which hands each setting to it.
		client = new ObjectCopier(this, null);
		configure("URL", url);
		// A Bucket setting wins over the bucket in the path.
		configure("Bucket", StringUtils2.defaultIfEmpty(settings.get("Bucket"), bucketOf(source.getPath())));
		configure("AccessKey", settings.get("AccessKey"));
		configure("SecretKey", settings.get("SecretKey"));
		configure("Region", region);
		configure("SSLServerCert", settings.get("SSLServerCert"));
	}

	/** The S3-compatible store ConnectionType names, null for Amazon S3 (and Auto). */
	static ProviderType providerOf(String connectionType)
	{
		String name = StringUtils2.defaultIfEmpty(connectionType, "").replace(" ", "");
		return name.equalsIgnoreCase("Wasabi") ? ProviderType.WASABI : name.equalsIgnoreCase("OracleCloudStorage") ? ProviderType.ORACLE_CLOUD_STORAGE : null;
	}

	private void configure(String name, String value)
	{
		// Empty values are never passed to the client.
		if (!StringUtils2.isEmpty(value))
			client.handleConfig(new OptionKey(name + "=" + value));
	}

	/** The bucket of "bucket/key" or "s3://bucket/key". */
	private static String bucketOf(String path)
	{
		return FileLocation.of(path).getContainer();
	}

	/** The object key of "bucket/key" or "s3://bucket/key". */
	private static String keyOf(String path)
	{
		return FileLocation.of(path).getPath();
	}

	/**
	 * The objects under a folder ("bucket/dir/") that match IncludeFiles, those of its subfolders
	 * when IncludeSubdirectories is true, in the folder's form (an s3: URI, or the path after the scheme).
	 */
	@Override
	public ArrayList<RemoteFileEntry> listEntries(RemoteFileEntry folder) throws ProcessingException
	{
		String prefix = keyOf(folder.getPath());
		// With the trailing '/', folder "bucket/dir" lists only keys under dir/, not those under
		// dir2/.
		if (prefix.length() > 0 && !prefix.endsWith("/"))
			prefix += "/";
		// An effectively final copy, needed by the lambda below.
		String start = prefix;
		boolean recurse = StringUtils2.toBoolean(source.getProperty("IncludeSubdirectories"), false);
		ArrayList<RemoteFileEntry> result = new ArrayList<RemoteFileEntry>();
		for (String key : request(() -> client.listObjects(start)))
		{
			String name = key.substring(key.lastIndexOf('/') + 1);
			// Without recursion only keys with no '/' after the prefix count; a key ending in '/'
			// has an empty name and is skipped.
			if ((recurse || key.indexOf('/', start.length()) < 0) && name.length() > 0 && included(name))
				result.add(new RemoteFileEntry(source.getSourceType(), UriUtils.getScheme(folder.getPath()) + bucketOf(folder.getPath()) + "/" + key, name, true));
		}
		return result;
	}

	/** GETs the object and writes it into the submitted download. */
	@Override
	public void open(RemoteFileEntry entry) throws ProcessingException
	{
		byte[] content = request(() -> client.getObject(keyOf(entry.getPath())));
		// Without a task the object is still fetched but is not written anywhere.
		if (source.getTask() != null)
			write(entry, content);
	}

	@Override
	public void upload(RemoteFileEntry entry, InputStream content) throws ProcessingException, IOException
	{
		// The whole stream is read into memory first, so every attempt of the request sends the
		// same bytes.
		byte[] data = content.readAllBytes();
		request(() -> {
			client.putObject(keyOf(entry.getPath()), data);
			return null;
		});
	}

	@Override
	public void delete(RemoteFileEntry entry) throws ProcessingException
	{
		request(() -> {
			client.deleteObject(keyOf(entry.getPath()));
			return null;
		});
	}
}
