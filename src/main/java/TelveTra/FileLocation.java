package TelveTra;

/** A file on a store: its container (bucket, share; empty for a local file) and its path there. */
class FileLocation
{
	private final String container;

	private final String path;

	public FileLocation(String container, String path)
	{
		// A null container is kept as "", so callers test its length and never test for null.
		this.container = container == null ? "" : container;
		this.path = path;
	}

	/** The container (the first segment after the scheme) and the path in it of "scheme://container/path" or "container/path". */
	public static FileLocation of(String uri)
	{
		String rest = uri.substring(UriUtils.getScheme(uri).length());
		int slash = rest.indexOf('/');
		// With no slash after the scheme, all of the rest is the container and the path is "".
		return slash < 0 ? new FileLocation(rest, "") : new FileLocation(rest.substring(0, slash), rest.substring(slash + 1));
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
