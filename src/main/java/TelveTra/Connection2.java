package TelveTra;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to a SharePoint server as the SharePoint operations set it up: the script input it
 * was configured from, the connection pool key, the transport settings, the site URL, the user
 * and password, the authentication scheme (0 basic, 1 digest, 2 proprietary, 3 none, 4 NTLM,
 * 5 negotiate, 7 SharePoint Online), the timeout in seconds, and its named settings given as
 * "Name=Value" (asked for as "Name"; names ignore case).
 */
public class Connection2
{
	private InputConfig config;

	private String poolKey;

	private ConnectionSettings2 settings = new ConnectionSettings2();

	private String siteUrl;

	private String user;

	private String password;

	/**
	 * 4 is NTLM; reset restores this same default, so change both together.
	 */
	private int authScheme = 4;

	private int timeout = 60;

	private final Map<String, String> namedSettings = new LinkedHashMap<String, String>();

	public InputConfig getConfig()
	{
		return config;
	}

	public void setConfig(InputConfig config)
	{
		this.config = config;
	}

	public void setPoolKey(String poolKey)
	{
		this.poolKey = poolKey;
	}

	public ConnectionSettings2 getSettings()
	{
		return settings;
	}

	public void setSettings(ConnectionSettings2 settings)
	{
		this.settings = settings;
	}

	/** The URL the request was given as its "URL" setting, or null. */
	public String getUrl()
	{
		// Names are stored lower-cased, so this finds a setting given as URL=... in any case;
		// unlike getProperty, an unset URL gives null.
		return namedSettings.get("url");
	}

	public String getSiteUrl()
	{
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl)
	{
		this.siteUrl = siteUrl;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public int getAuthScheme()
	{
		return authScheme;
	}

	public void setAuthScheme(int authScheme)
	{
		this.authScheme = authScheme;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * Applies one setting, "Name=Value", or asks for one, "Name"; returns the value asked for
	 * ("" for a set).
	 */
	public String addSetting(String setting) throws ProcessingException
	{
		return getProperty(new OptionKey(setting));
	}

	/** The named settings not handled by a subclass: kept as given, "" when asked for one not set. */
	protected String getProperty(OptionKey key) throws ProcessingException
	{
		// Lower-casing makes URL and url one entry, both for setting and for asking.
		String name = key.getName().toLowerCase();
		if (name.isEmpty())
		{
			throw new PropertyException(911, "A setting needs a name.");
		}
		if (key.isGet())
		{
			String value = namedSettings.get(name);
			// Asking for an unset name answers an empty string, never null.
			return value == null ? "" : value;
		}
		// A repeated name replaces its value but keeps its first place in the map's order.
		namedSettings.put(name, key.getValue());
		return "";
	}

	/** Back to a new request: no input, settings, credentials, site or pool key. */
	public void reset()
	{
		// These values must match the field initializers: authScheme 4 and timeout 60.
		config = null;
		poolKey = null;
		settings = new ConnectionSettings2();
		siteUrl = null;
		user = null;
		password = null;
		authScheme = 4;
		timeout = 60;
		namedSettings.clear();
	}
}
