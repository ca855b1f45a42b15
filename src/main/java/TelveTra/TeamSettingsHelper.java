package TelveTra;

/**
 * Dropbox requests' settings: the OAuth token and client of the connection or of the
 * operation's input, and the team member whose files are read.
 */
final class TeamSettingsHelper
{
	private TeamSettingsHelper()
	{
	}

	/**
	 * Needs a non-null connection. No setting already filled is overwritten, so for token and
	 * TeamMemberId whichever of these two methods runs first wins.
	 */
	public static void applyConnection(ConnectionMetadata connection, TelveTra.Record settings)
	{
		CommonSettingsHelper.setIfEmpty(settings, "token", connection.getProperty("OAuthAccessToken"));
		CommonSettingsHelper.setIfEmpty(settings, "client_id", connection.getProperty("OAuthClientId"));
		CommonSettingsHelper.setIfEmpty(settings, "client_secret", connection.getProperty("OAuthClientSecret"));
		CommonSettingsHelper.setIfEmpty(settings, "TeamMemberId", connection.getProperty("DropboxTeamMemberId"));
	}

	/**
	 * Needs a non-null config.
	 */
	public static void applyInput(InputConfig config, TelveTra.Record settings)
	{
		CommonSettingsHelper.setIfEmpty(settings, "token", config.getInput("OAuthAccessToken"));
		CommonSettingsHelper.setIfEmpty(settings, "TeamMemberId", config.getInput("TeamMemberId"));
	}
}
