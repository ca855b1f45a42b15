package TelveTra;

/**
 * The outcome of fetching one listed file: its URI, and the local path it can be read from, or
 * the error that kept it from being fetched.
 */
class DownloadResult
{
	private final String uri;
	/**
	 * DownloadManager sets either localPath or error, never both; uri is always set.
	 */
	private final String localPath;
	private final Exception error;

	public DownloadResult(String uri, String localPath, Exception error)
	{
		this.uri = uri;
		this.localPath = localPath;
		this.error = error;
	}

	public String getUri()
	{
		return uri;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public Exception getError()
	{
		return error;
	}
}
