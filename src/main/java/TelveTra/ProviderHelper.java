package TelveTra;

/** The transport a request goes to: ConnectionType, from the scheme of the input's URI, else the connection's. */
final class ProviderHelper
{
	private ProviderHelper()
	{
	}

	public static void apply(InputConfig config, TelveTra.Record settings) throws ProcessingException
	{
		ConnectionHolder connection = (ConnectionHolder) config.getAttribute("connection");
		// A URI in the settings wins over the operation's URI input. The connection's URI is asked
		// for only when both are empty.
		String uri = StringUtils2.defaultIfEmpty(settings.get("URI"), config.getInput("URI"));
		if (StringUtils2.isEmpty(uri) && connection != null)
			uri = UriUtils.getUri(connection, null);
		// Without any URI, ConnectionType is left as it is. With one, it is set only where the
		// settings don't already give it.
		if (!StringUtils2.isEmpty(uri))
			CommonSettingsHelper.setIfEmpty(settings, "ConnectionType", SourceType.fromUri(uri).toString());
	}
}
