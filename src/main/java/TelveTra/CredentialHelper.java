package TelveTra;

/**
 * The credentials and region a signed cloud request uses: the access key, secret key and region
 * of the operation's input, else those of the connection; a region name is given as its code.
 */
class CredentialHelper
{
	public void apply(InputConfig config, ConnectionMetadata connection, TelveTra.Record settings)
	{
		String[][] names = { { "AccessKey", "AWSAccessKey" }, { "SecretKey", "AWSSecretKey" }, { "Region", "AWSRegion" } };
		for (String[] name : names)
		{
			// Input values are applied first, so the connection only fills what the input left
			// empty.
			if (config != null)
				CommonSettingsHelper.setIfEmpty(settings, name[0], config.getInput(name[0]));
			if (connection != null)
				CommonSettingsHelper.setIfEmpty(settings, name[0], StringUtils2.defaultIfEmpty(connection.getProperty(name[1]), connection.getProperty(name[0])));
		}
		// A region given by name becomes its code; an empty region is left as it is.
		if (!StringUtils2.isEmpty(settings.get("Region")))
			settings.set("Region", RegionResolver.resolve(settings.get("Region")));
	}
}
