package TelveTra;

/**
 * Opens the transport of a FileSource. Local files are read here, http(s) URLs through
 * HttpFileHandle, s3: URIs through ObjectStoreFileHandle, dropbox: URIs through
 * DropboxFileHandle, sharepoint: URIs through SharePointFileHandle, the Azure storage URIs
 * (azureblob:, abfs:, azurefile:) through AzureFileHandle, sftp: URIs through SftpFileHandle; the
 * other schemes have no transport in this build, and opening one is an error.
 */
final class TransportFactory
{
	/**
	 * One shared instance; the factory keeps no state of its own.
	 */
	private static final TransportFactory INSTANCE = new TransportFactory();

	private TransportFactory()
	{
	}

	public static TransportFactory getInstance()
	{
		return INSTANCE;
	}

	public FileHandle open(FileSource source) throws ProcessingException
	{
		// Types are tested in turn and the first match picks the handle.
		if (source.getSourceType() == SourceType.HTTP || source.getSourceType() == SourceType.HTTPS)
			return new HttpFileHandle(source);
		if (source.getSourceType() == SourceType.AMAZON_S3)
			return new ObjectStoreFileHandle(source);
		if (source.getSourceType() == SourceType.DROPBOX)
			return new DropboxFileHandle(source);
		if (source.getSourceType() == SourceType.SHAREPOINT)
			return new SharePointFileHandle(source);
		if (source.getSourceType() == SourceType.AZURE_BLOB || source.getSourceType() == SourceType.AZURE_DATA_LAKE || source.getSourceType() == SourceType.AZURE_FILE)
			return new AzureFileHandle(source);
		if (source.getSourceType() == SourceType.SFTP)
			return new SftpFileHandle(source);
		// Only LOCAL_FILE reaches the plain FileHandle. Any other type without a branch above
		// fails, naming its scheme.
		if (source.getSourceType() != SourceType.LOCAL_FILE)
			throw ErrorMessages3.error("No transport is available for '{0}' URIs.", new Object[] { source.getSourceType().getScheme() });
		return new FileHandle(source);
	}
}
