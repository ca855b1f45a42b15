package TelveTra;

/**
 * The formatter of a feed reference without a named one: the url of each feed item (its "url"
 * attribute, else its first value), joined by commas.
 */
class DefaultUrlFormatter implements MessageProcessor
{
	private static String urlOf(MessageWrapper item)
	{
		String url = item.get("url");
		// Without a url attribute the first value is used; neither gives "".
		if (url == null)
			url = item.getValue(0);
		return url == null ? "" : url;
	}

	@Override
	public String formatFirst(MessageWrapper item, String[] params)
	{
		return urlOf(item);
	}

	@Override
	public String formatNext(MessageWrapper item)
	{
		// Each item after the first is preceded by a comma; formatEnd adds nothing.
		return "," + urlOf(item);
	}

	@Override
	public String formatEnd()
	{
		return "";
	}
}
