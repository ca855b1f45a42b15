package TelveTra;

/**
 * The URI an operation reads, and whether reading it fetches a copy first.
 */
final class UriResolver
{
	private UriResolver()
	{
	}

	/** The options' URI where they name one, else the connection's. */
	public static String resolve(ConnectionHolder connection, TelveTra.Record options)
	{
		return UriUtils.getUri(connection, options);
	}

	/** Whether the URI names a remote file, which is fetched into a local copy before it is read. */
	public static boolean needsDownload(String uri)
	{
		// A blank URI, or one without a scheme (file: URIs included), is read in place.
		return !StringUtils2.isBlank(uri) && UriUtils.getScheme(uri).length() > 0;
	}
}
