package TelveTra;

/**
 * Where a file-write command keeps its files when they are not in a local folder: the storage
 * root is a URI on a remote store (a scheme other than file:), which the command writes through
 * a local copy (AbstractFileWriteCommand).
 */
final class StorageSupport
{
	private StorageSupport()
	{
	}

	/**
	 * The request's URI, else the session's URI or Location, when it names a remote store; null
	 * when it is a local folder or file, or not set.
	 */
	public static String getStorageRoot(SessionConnection session, TelveTra.Record request) throws ProcessingException
	{
		// The request's URI wins. A blank one falls back to the session's URI, then to Location
		// when that is blank as well.
		String uri = request == null ? null : request.get("URI");
		if (StringUtils2.isBlank(uri))
			uri = StringUtils2.defaultIfBlank(session.getProperty("URI"), session.getProperty("Location"));
		// A local URI returns null, so callers use the local folder path rather than a remote
		// store.
		if (StringUtils2.isBlank(uri) || SourceType.fromUri(uri) == SourceType.LOCAL_FILE)
			return null;
		return uri;
	}

	public static boolean isStorageConfigured(String storageRoot)
	{
		// True only for a non-blank root, the value getStorageRoot returns for a remote store.
		return !StringUtils2.isBlank(storageRoot);
	}

	/** Gives the request record each session setting it does not hold, and the transport settings. */
	public static void applyConnectionSettings(InputConfig config, TelveTra.Record request, SessionConnection session)
	{
		// Path settings are prepared before UriUtils applies the transport settings to the
		// request.
		PathResolver.prepare(request, session.getConnection());
		UriUtils.applyConfig(config, request, session.getConnection());
	}
}
