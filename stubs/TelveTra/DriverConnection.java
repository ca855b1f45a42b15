// Stand-in for the protocol server (MySQL/TDS wire protocol) that AbstractConnector drives: it keeps its settings, tracks client connections and raises their events; no socket is opened.
package TelveTra;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DriverConnection implements SecuredConnection {
	private final String product;
	private final String protocol;
	private final Hashtable<String, Object> settings = new Hashtable<String, Object>();
	private final Hashtable<String, Integer> clients = new Hashtable<String, Integer>();
	private final Hashtable<String, List<Privilege>> privileges = new Hashtable<String, List<Privilege>>();
	private ConnectionEvents events;
	private LogTarget logTarget;
	private boolean listening;
	private int maxConnections = -1;

	public DriverConnection(String product, String protocol) {
		this.product = product;
		this.protocol = protocol;
	}

	public void setEventSink(ConnectionEvents events) {
		this.events = events;
	}

	public void setLogTarget(LogTarget logTarget) {
		this.logTarget = logTarget;
	}

	public void start() {
		listening = true;
		if (logTarget != null) {
			logTarget.write(2, protocol, product + " listening");
		}
	}

	/** Disconnects every client, then stops listening. */
	public void stop() {
		for (String host : new ArrayList<String>(clients.keySet())) {
			release(host);
		}
		listening = false;
	}

	public boolean isListening() {
		return listening;
	}

	/** A client connects: the request and connect events are raised; refused when not listening or full. */
	public boolean accept(String host, int port) {
		if (!listening || (maxConnections > 0 && clients.size() >= maxConnections)) {
			if (events != null) {
				events.onError(host, port, "refused");
			}
			return false;
		}
		boolean[] processed = new boolean[1];
		if (events != null) {
			events.onConnectionRequest(host, port, processed);
		}
		clients.put(host, port);
		if (events != null) {
			events.onConnected(host, port, protocol);
		}
		return true;
	}

	/** A client sends data. */
	public void receive(String host, byte[] data) {
		if (events != null && clients.containsKey(host)) {
			events.onDataIn(host, data, 0, data.length);
		}
	}

	public int getConnectionCount() {
		return clients.size();
	}

	public boolean isActive(String host) {
		return clients.containsKey(host);
	}

	/** Disconnects a client. */
	public void release(String host) {
		Integer port = clients.remove(host);
		if (port != null && events != null) {
			events.onDisconnected(host, port, "released");
		}
	}

	@Override
	public void applyPrivilege(String database, String user, Privilege privilege) {
		String key = (database == null ? "*" : database) + "/" + user;
		privileges.computeIfAbsent(key, k -> new ArrayList<Privilege>()).add(privilege);
	}

	public List<Privilege> getPrivileges(String database, String user) {
		return privileges.getOrDefault((database == null ? "*" : database) + "/" + user, new ArrayList<Privilege>());
	}

	public void setMaxConnections(int count) {
		maxConnections = count;
		settings.put("MaxConnections", count);
	}

	public void setSetting(String name, Object value) {
		settings.put(name, value);
	}

	public Object getSetting(String name) {
		return settings.get(name);
	}

	public void setOption(String name, String value) {
		setSetting(name, value);
	}

	public void setRawOption(String name, String value) {
		setSetting(name, value);
	}

	public void setProperty(String name, String value) {
		setSetting(name, value);
	}

	public void setProductOption(String name, String value, String product) {
		setSetting(product + "." + name, value);
	}

	public void setScopedOption(String name, String value, int scope) {
		setSetting(name + "@" + scope, value);
	}

	public void setParameter(int index, String name, String value, String type) {
		setSetting("Parameter" + index, name + "=" + value + ":" + type);
	}

	public void setMode(int mode) {
		setSetting("Mode", mode);
	}

	public void setTimeoutMillis(int millis) {
		setSetting("TimeoutMillis", millis);
	}

	public void setPollInterval(int millis) {
		setSetting("PollInterval", millis);
	}

	public void setTimeoutEnabled(boolean enabled) {
		setSetting("TimeoutEnabled", enabled);
	}
}
