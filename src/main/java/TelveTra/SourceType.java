package TelveTra;

/**
 * The transport a URI names, by its scheme: a path without a scheme (or file:) is a local file.
 */
enum SourceType
{
	LOCAL_FILE(""), HTTP("http"), HTTPS("https"), SFTP("sftp"), AMAZON_S3("s3"), AZURE_BLOB("azureblob"), AZURE_DATA_LAKE("abfs"),
	AZURE_FILE("azurefile"), DROPBOX("dropbox"), SHAREPOINT("sharepoint");

	private final String scheme;

	SourceType(String scheme)
	{
		this.scheme = scheme;
	}

	public String getScheme()
	{
		return scheme;
	}

	/** The transport of a URI; a scheme no transport knows is an error. */
	public static SourceType fromUri(String uri) throws ProcessingException
	{
		String scheme = UriUtils.getScheme(uri);
		if (scheme.length() == 0)
			return LOCAL_FILE;
		// The scheme text is cut at its first colon, so UriUtils.getScheme must return it with
		// that colon included.
		String name = scheme.substring(0, scheme.indexOf(':'));
		for (SourceType type : values())
		{
			// The comparison ignores case, so HTTPS and https both map to HTTPS.
			if (type.scheme.equalsIgnoreCase(name))
				return type;
		}
		throw ErrorMessages3.error("The URI '{0}' names a scheme, '{1}', that no transport supports.", new Object[] { uri, name });
	}
}
