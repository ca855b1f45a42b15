// Stand-in for the client connection engine SessionControl sends through: it keeps its settings and the peer it is connected to (none: no socket is opened).
package TelveTra;

import java.util.Map;
import java.util.TreeMap;

class ConnectionHandler {
	private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private String remoteHost = "";
	private String remoteAddress = "";
	private int remotePort;

	public String config(OptionKey option) throws ArchiveException {
		if (!option.isQuery()) {
			settings.put(option.getName(), option.getValue());
			return "";
		}
		String value = settings.get(option.getName());
		if (value == null)
			throw new ArchiveException(101, "Unknown configuration setting: " + option.getName() + ".");
		return value;
	}

	public void setDebug(boolean value) { settings.put("Debug", String.valueOf(value)); }
	public void setIdleTimeout(int value) { settings.put("IdleTimeout", String.valueOf(value)); }
	public void setTimeout(int value) { settings.put("Timeout", String.valueOf(value)); }

	/** Drops the connection; a forced one does not wait for the peer. */
	public void disconnect(boolean force) {
		remoteHost = "";
		remoteAddress = "";
		remotePort = 0;
	}

	public String getRemoteHost() { return remoteHost; }
	public String getRemoteAddress() { return remoteAddress; }
	public int getRemotePort() { return remotePort; }
}
