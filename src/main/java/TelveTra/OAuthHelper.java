package TelveTra;

/**
 * The OAuth 2.0 settings of a request: the client, the tokens and the grant type of the
 * operation's input, else of its connection. The grant type defaults to CODE.
 */
class OAuthHelper
{
	public TelveTra.Record createSettings(InputConfig config)
	{
		ConnectionHolder connection = (ConnectionHolder) config.getAttribute("connection");
		String[][] names = { { "client_id", "OAuthClientId" }, { "client_secret", "OAuthClientSecret" }, { "token", "OAuthAccessToken" },
			{ "refresh_token", "OAuthRefreshToken" }, { "grant_type", "GrantType" } };
		TelveTra.Record settings = new TelveTra.Record();
		for (String[] name : names)
		{
			// For each setting the operation's input wins; the connection only fills what the
			// input left empty.
			CommonSettingsHelper.setIfEmpty(settings, name[0], config.getInput(name[1]));
			if (connection != null)
				CommonSettingsHelper.setIfEmpty(settings, name[0], connection.getProperty(name[1]));
		}
		if (connection != null)
			CommonSettingsHelper.setIfEmpty(settings, "grant_type", connection.getProperty("OAuthGrantType"));
		CommonSettingsHelper.setIfEmpty(settings, "grant_type", "CODE");
		return settings;
	}
}
