package TelveTra;

/**
 * The files of the folder an operation writes in (StorageConfig's folder), with the request's
 * settings: what FileStorageProvider lists.
 */
class FileConfig extends FileSource
{
	public FileConfig(InputConfig config, TelveTra.Record settings) throws ProcessingException
	{
		// The path is always StorageConfig's folder for this config.
		super(config, settings, StorageConfig.getPath(config));
	}

	/** Sets a setting of the listing (IncludeSubdirectories, IncludeFiles). */
	public void set(String name, String value)
	{
		setProperty(name, value);
	}

	/** The folder, as its transport names it. */
	public String getDirectory()
	{
		return getPath();
	}
}
