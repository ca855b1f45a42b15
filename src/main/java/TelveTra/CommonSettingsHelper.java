package TelveTra;

/**
 * The settings every provider request takes alike: the time-out, the proxy and the firewall,
 * and the server certificate to trust.
 */
final class CommonSettingsHelper
{
	static final String[] NAMES = { "Timeout", "ProxyServer", "ProxyPort", "ProxyUser", "ProxyPassword", "ProxyAuthScheme", "FirewallType", "FirewallServer",
		"FirewallPort", "FirewallUser", "FirewallPassword", "SSLServerCert" };

	private CommonSettingsHelper()
	{
	}

	/** Sets a setting that the settings do not hold to a value that is not empty. */
	static void setIfEmpty(TelveTra.Record settings, String name, String value)
	{
		if (StringUtils2.isEmpty(settings.get(name)) && !StringUtils2.isEmpty(value))
			settings.set(name, value);
	}

	/** Copies each common setting of the connection that the options do not hold. */
	public static void applyConnection(ConnectionMetadata connection, TelveTra.Record options)
	{
		for (String name : NAMES)
			setIfEmpty(options, name, connection.getProperty(name));
	}

	/** Copies each common setting the operation's input gives that the settings do not hold. */
	public static void applyInput(InputConfig config, TelveTra.Record settings)
	{
		for (String name : NAMES)
			setIfEmpty(settings, name, config.getInput(name));
	}
}
