package TelveTra;

/**
 * Azure requests' Azure AD settings: the tenant, the OAuth client and the grant the connection
 * (or the operation's input) names, each only where the settings hold none.
 */
class AzureHelper
{
	public void apply(InputConfig config, ConnectionMetadata connection, TelveTra.Record settings)
	{
		// The operation's input is applied before the connection, so its AzureTenant wins; either
		// source may be null.
		if (config != null)
		{
			CommonSettingsHelper.setIfEmpty(settings, "tenant", config.getInput("AzureTenant"));
			CommonSettingsHelper.setIfEmpty(settings, "grant_type", config.getInput("GrantType"));
		}
		if (connection != null)
		{
			CommonSettingsHelper.setIfEmpty(settings, "tenant", connection.getProperty("AzureTenant"));
			// Only the connection supplies the client id, secret, token and grant.
			CommonSettingsHelper.setIfEmpty(settings, "client_id", connection.getProperty("OAuthClientId"));
			CommonSettingsHelper.setIfEmpty(settings, "client_secret", connection.getProperty("OAuthClientSecret"));
			CommonSettingsHelper.setIfEmpty(settings, "token", connection.getProperty("OAuthAccessToken"));
			CommonSettingsHelper.setIfEmpty(settings, "oauthgranttype", connection.getProperty("OAuthGrantType"));
		}
	}
}
