package TelveTra;

/**
 * What a provider over a JDBC database offers: the URL schemes its location may carry (stripped
 * before the location is used), whether it reports catalogs and schemas, and whether a connection
 * needs a server host.
 */
public class ProviderOptions
{
	/**
	 * Empty by default, so no scheme is stripped unless a provider lists some.
	 */
	public String[] urlSchemes = new String[0];
	public boolean catalogsEnabled;
	/**
	 * Schemas and a host are expected unless a provider turns them off. Catalogs are off unless
	 * turned on.
	 */
	public boolean schemasEnabled = true;
	public boolean requiresHost = true;
}
