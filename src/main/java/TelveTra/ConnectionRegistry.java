package TelveTra;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Connections by kind: a factory is registered for each kind (names ignore case); a connection
 * is opened once per kind, URL and user, handed the listeners, and kept until close.
 */
class ConnectionRegistry
{
	private final Hashtable<String, ConnectionFactory> factories = new Hashtable<String, ConnectionFactory>();
	private final Hashtable<String, ColumnType> connections = new Hashtable<String, ColumnType>();

	public void register(String name, ConnectionFactory factory)
	{
		// Names are stored lower-cased, so lookups by kind ignore case; registering a name again
		// replaces its factory.
		factories.put(name.toLowerCase(), factory);
	}

	public ColumnType getConnection(String url, String user, String password, String kind, List<ResultData> listeners) throws Exception
	{
		ConnectionFactory factory = factories.get(kind.toLowerCase());
		if (factory == null)
			throw new ProcessingException("ConnectionRegistry", "No connection factory is registered for " + kind + ".");
		// The password is not part of the key, so a later call with another password gets the
		// connection already open for that kind, URL and user.
		String key = kind.toLowerCase() + "|" + url + "|" + user;
		// Creating, opening and storing happen under one lock, so two threads never open two
		// connections for the same key.
		synchronized (connections)
		{
			ColumnType connection = connections.get(key);
			if (connection == null)
			{
				// If create or open throws, nothing is stored and the next call tries again.
				connection = factory.create(url, user, password, kind);
				connection.open();
				// Listeners are added only when the connection is first made; the listeners of
				// later calls for the same key are not added.
				if (listeners != null)
				{
					for (ResultData listener : listeners)
						connection.addListener(listener);
				}
				connections.put(key, connection);
			}
			return connection;
		}
	}

	/** Closes every connection kept; all are closed even where one fails, whose error is then thrown. */
	public void close() throws Exception
	{
		List<ColumnType> open;
		synchronized (connections)
		{
			// The map is copied and cleared under the lock, so the closes run outside it and later
			// calls open fresh connections.
			open = new ArrayList<ColumnType>(connections.values());
			connections.clear();
		}
		Exception first = null;
		for (ColumnType connection : open)
		{
			try
			{
				connection.close();
			}
			catch (Exception e)
			{
				// Only the first error is kept; later ones are dropped.
				if (first == null)
					first = e;
			}
		}
		if (first != null)
			throw first;
	}
}
