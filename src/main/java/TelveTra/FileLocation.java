package TelveTra;

/** A file on a store: its container (bucket, share; empty for a local file) and its path there. */
class FileLocation
{
	private final String container;

	private final String path;

	public FileLocation(String container, String path)
	{
		this.container = container == null ? "" : container;
		this.path = path;
	}

	public String getContainer()
	{
		return container;
	}

	public String getPath()
	{
		return path;
	}

	@Override
	public String toString()
	{
		return container.length() == 0 ? path : container + "/" + path;
	}
}
