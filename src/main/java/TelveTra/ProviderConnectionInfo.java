package TelveTra;

/**
 * A connection served by the provider's own factory (the one registered as "ProviderBase").
 */
class ProviderConnectionInfo extends ConnectionInfo
{
	/**
	 * Adds no state of its own: only the type marks a connection as the provider factory's.
	 */
	public ProviderConnectionInfo(String url, String user, String password)
	{
		super(url, user, password);
	}
}
