package TelveTra;

/** The HTTP call a provider request is sent as: its method and URL. */
class RequestSpec
{
	private final String method;

	private final String url;

	/**
	 * Method and URL are stored as given, with no checks.
	 */
	public RequestSpec(String method, String url)
	{
		this.method = method;
		this.url = url;
	}

	public String getMethod()
	{
		return method;
	}

	public String getUrl()
	{
		return url;
	}
}
