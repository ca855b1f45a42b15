package TelveTra;

import java.io.File;

/**
 * Where an operation writes its files: the folder the URI names (the request's URI, else the
 * connection's URI or Location).
 */
final class StorageConfig
{
	private StorageConfig()
	{
	}

	/**
	 * The folder of the URI: a local folder as a path (the folder of the file when the URI names
	 * one), a URI of another scheme as given, without a trailing slash.
	 */
	static String getPath(InputConfig config) throws ProcessingException
	{
		// The connection is read from the config's "connection" attribute.
		ConnectionHolder connection = (ConnectionHolder) config.getAttribute("connection");
		String uri = UriUtils.getUri(connection, config.getRecord());
		if (StringUtils2.isBlank(uri))
			throw ErrorMessages3.error("URI connection property cannot be empty.");
		if (SourceType.fromUri(uri) == SourceType.LOCAL_FILE)
		{
			// A path that is not an existing folder, such as a file or one not made yet, yields
			// its parent folder, resolved against the working directory when relative.
			File folder = new File(UriUtils.normalizePath(uri));
			if (!folder.isDirectory())
				folder = folder.getAbsoluteFile().getParentFile();
			return folder.getPath();
		}
		// Remote URIs are kept as given, minus one trailing slash, so callers can append "/name".
		return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
	}
}
