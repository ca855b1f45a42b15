package TelveTra;

/**
 * Whether the file an operation reads is a fetched local copy (of a remote URI).
 */
final class CachePolicy
{
	private CachePolicy()
	{
	}

	/** The URI the request reads. */
	public static String resolve(ConnectionHolder connection, TelveTra.Record request)
	{
		return UriResolver.resolve(connection, request);
	}

	/** Whether that URI is read through a fetched copy. */
	public static boolean isEnabled(String uri)
	{
		// UriResolver alone decides; the policy adds no rule of its own.
		return UriResolver.needsDownload(uri);
	}
}
