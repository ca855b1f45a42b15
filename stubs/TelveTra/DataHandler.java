// Stand-in for the listening (server) engine SessionControl receives log data on: it keeps its settings and the client sessions it holds (none connect: no socket is opened), and listening on port 0 picks a fixed local port.
package TelveTra;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class DataHandler extends ComponentBase {
	private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, PeerSession> sessions = new HashMap<String, PeerSession>();
	private final Map<Object, PeerSession> sessionsByOwner = new HashMap<Object, PeerSession>();

	public DataHandler(Object source) {
		super(source);
	}

	@Override
	protected String handleProperty(OptionKey option) throws ArchiveException {
		if (!option.isQuery()) {
			settings.put(option.getName(), option.getValue());
			return "";
		}
		String value = settings.get(option.getName());
		if (value == null)
			throw new ArchiveException(101, "Unknown configuration setting: " + option.getName() + ".");
		return value;
	}

	public String config(OptionKey option) throws ArchiveException { return handleProperty(option); }

	public void setDebug(boolean value) { query("Debug=" + value); }
	public void setTrace(boolean value) { query("Trace=" + value); }
	public void setLocalHost(String value) { query("LocalHost=" + value); }
	public String getLocalHost() { return settings.containsKey("LocalHost") ? settings.get("LocalHost") : ""; }
	public int getLocalPort() { return settings.containsKey("LocalPort") ? Integer.parseInt(settings.get("LocalPort")) : 0; }

	/** Starts or stops listening; a start on port 0 takes the first free port of the stand-in, 514. */
	public void setListening(boolean value) {
		if (value && getLocalPort() == 0)
			setLocalPort(514);
		if (value && getLocalHost().isEmpty())
			setLocalHost("127.0.0.1");
		query("Listening=" + value);
		if (!value) {
			sessions.clear();
			sessionsByOwner.clear();
		}
	}

	public PeerSession getSession(String id) { return sessions.get(id); }
	public PeerSession getSessionFor(Object owner) { return sessionsByOwner.get(owner); }

	/** Counts the bytes sent back to clients: the stand-in has no sockets to send them on. */
	public void writeBytes(byte[] data, int offset, int length) {
		settings.put("BytesSent", String.valueOf(Long.parseLong(settings.getOrDefault("BytesSent", "0")) + length));
	}
}
