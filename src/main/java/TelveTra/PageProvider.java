package TelveTra;

/**
 * Where an operation says that more rows follow: the token of the next page, which the caller
 * passes back to ask for it. No token means the last page was read.
 */
class PageProvider
{
	/**
	 * Null means no further page; an empty token still counts as more pages.
	 */
	private String pageToken;

	public void setPageToken(String token)
	{
		this.pageToken = token;
	}

	/** Asks the caller for one more page, under the given token. */
	public void requestPage(String token)
	{
		setPageToken(token);
	}

	public String getPageToken()
	{
		return pageToken;
	}

	public boolean hasMorePages()
	{
		return pageToken != null;
	}

	/** Reads the token and clears it, before the next page is fetched. */
	public String takePageToken()
	{
		// Clearing before the fetch means a page that sets no token ends the paging.
		String token = pageToken;
		pageToken = null;
		return token;
	}
}
