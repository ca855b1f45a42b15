package TelveTra;

/**
 * The transport settings of a SharePoint request: the URL it is sent to.
 */
public class ConnectionSettings2
{
	private String url;

	/**
	 * The target URL; null until it is set.
	 */
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
