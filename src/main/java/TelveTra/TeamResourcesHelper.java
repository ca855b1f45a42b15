package TelveTra;

/**
 * Whose files a Dropbox team request reads: the team member of the operation's input, else the
 * connection's, and the team's root namespace where it is given.
 */
class TeamResourcesHelper
{
	public void apply(InputConfig config, ConnectionMetadata connection, TelveTra.Record settings)
	{
		// setIfEmpty keeps a value already set, so the input's team member wins over the
		// connection's.
		if (config != null)
			CommonSettingsHelper.setIfEmpty(settings, "TeamMemberId", config.getInput("TeamMemberId"));
		if (connection != null)
		{
			CommonSettingsHelper.setIfEmpty(settings, "TeamMemberId", connection.getProperty("DropboxTeamMemberId"));
			CommonSettingsHelper.setIfEmpty(settings, "RootNamespaceId", connection.getProperty("DropboxRootNamespaceId"));
		}
	}
}
