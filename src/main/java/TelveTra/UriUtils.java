package TelveTra;

/**
 * The URI the operations read: where it comes from, its scheme, and the settings its transport
 * reads.
 */
final class UriUtils
{
	/** The connection settings a transport reads, copied into its request record. */
	private static final String[] TRANSPORT_SETTINGS = { "IncludeSubdirectories", "IncludeFiles" };

	private UriUtils()
	{
	}

	/** The request's URI where it names one, else the connection's URI, else its Location. */
	public static String getUri(ConnectionHolder connection, TelveTra.Record request)
	{
		String uri = request == null ? null : request.get("URI");
		if (StringUtils2.isBlank(uri))
			uri = StringUtils2.defaultIfBlank(connection.getProperty("URI"), connection.getProperty("Location"));
		return uri;
	}

	/**
	 * The scheme of a URI with its "://" ("s3://"); empty for a local path, a file: URI and a
	 * Windows drive letter.
	 */
	public static String getScheme(String uri)
	{
		if (!StringUtils2.hasScheme(uri) || uri.regionMatches(true, 0, "file:", 0, 5))
			return "";
		return uri.substring(0, uri.indexOf("://") + 3);
	}

	/** A path with '/' as its separator, and a file: URI as the local path it names. */
	public static String normalizePath(String path)
	{
		if (path == null)
			return null;
		if (path.regionMatches(true, 0, "file://", 0, 7))
		{
			path = path.substring(7);
			if (path.matches("^/[A-Za-z]:.*"))
				path = path.substring(1);
		}
		return path.replace('\\', '/');
	}

	/** Copies the transport settings of the connection that the request record does not set. */
	public static void applyConfig(InputConfig config, TelveTra.Record request, ConnectionHolder connection)
	{
		for (String name : TRANSPORT_SETTINGS)
		{
			// A value the request already sets is kept, even when the connection's value differs.
			if (StringUtils2.isEmpty(request.get(name)) && !StringUtils2.isEmpty(connection.getProperty(name)))
				request.set(name, connection.getProperty(name));
		}
	}
}
