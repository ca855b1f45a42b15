/*
 * Hands out connections in two ways. ProviderConnectionInfo requests are served by one lazily
 * created connection, built from the factory registered under the matching provider name. Every
 * other request goes to a registry that all instances share. Listeners added before that
 * connection exists are attached to it when it is created.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;

final class ConnectionProvider extends ConnectionProviderBase {

	private static final ConnectionRegistry registry = new ConnectionRegistry();
	private ConnectionFactory factory;
	private ColumnType connection;
	private List<ResultData> connectionListeners;

	@Override
	public void addListener(final ResultData l) {
		if (connectionListeners == null) {
			connectionListeners = new ArrayList<ResultData>();
		}
		connectionListeners.add(l);
	}

	@Override
	public ColumnType getConnection(ConnectionInfo info) throws Exception {
		if (info instanceof ProviderConnectionInfo) {
			// In the other branch (connection already created, or no factory), the info's own
			// connection is returned when present; otherwise the cached connection is returned,
			// and it may be null.
			if (connection == null && factory != null) {
				ColumnType created = factory.create(info.getUrl(),
						info.getUser(), info.getPassword(), "");
				created.open();
				connection = created;
				if (connectionListeners != null) {
					for (ResultData l : connectionListeners) {
						connection.addListener(l);
					}
				}
			} else {
				if (info.getConnection() != null) {
					return info.getConnection();
				}
			}
			return connection;
		} else {
			// Database infos pick MySQL or TDS by their database type; any other info defaults to
			// MySQL.
			return registry.getConnection(info.getUrl(),
					info.getUser(), info.getPassword(), info instanceof DatabaseConnectionInfo ? 
							(((DatabaseConnectionInfo)info).getDatabaseType() == DatabaseType.MySQL ? "MySQL" : "TDS")
							: "MySQL",
					connectionListeners);
		}
	}

	@Override
	public void register(final String name, final ConnectionFactory factory) {
		if (ErrorContext.matches("ProviderBase", name)) {
			this.factory = factory;
		} else
			registry.register(name, factory);
	}

	@Override
	public void close() throws Exception {
		// Only the shared registry is closed here.
		registry.close();
	}
}
