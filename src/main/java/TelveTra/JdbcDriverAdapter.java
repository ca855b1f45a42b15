package TelveTra;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A provider that reaches its database through a JDBC driver of another maker: the subclass names
 * the driver and loads it, this class opens connections through it for the engine connection
 * whose metadata it serves.
 */
public abstract class JdbcDriverAdapter
{
	protected final ConnectionMetadata metadata;

	protected JdbcDriverAdapter(ConnectionMetadata metadata)
	{
		this.metadata = metadata;
	}

	/** The JDBC driver for a URL, user and further connection properties. */
	protected abstract OptionBase loadDriver(String url, String user, HashMap<String, String> properties) throws Exception;

	public abstract String getDriverClassName();

	/** A connection through the loaded driver; the user and the properties go to the driver as properties. */
	public Connection open(String url, String user, String password, HashMap<String, String> properties) throws Exception
	{
		Properties info = new Properties();
		if (properties != null)
		{
			for (Map.Entry<String, String> entry : properties.entrySet())
			{
				// Null values are skipped because Properties, being a Hashtable, rejects them.
				if (entry.getValue() != null)
					info.setProperty(entry.getKey(), entry.getValue());
			}
		}
		// Set after the map, so user and password replace entries of the same name in properties.
		if (user != null)
			info.setProperty("user", user);
		if (password != null)
			info.setProperty("password", password);
		// loadDriver gets the caller's map, not info: the password never reaches it.
		return loadDriver(url, user, properties).connect(url, info);
	}
}
