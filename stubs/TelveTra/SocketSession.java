// Stand-in for the socket session engine ForwardingListener wraps: it keeps the settings its facade gives it and raises the facade's events; no socket is opened.
package TelveTra;

class SocketSession extends BasePair {
	public boolean configuring = false;
	private final LogSink2 events;

	public SocketSession(LogSink2 events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setEnabled(boolean value) { set("Enabled", value); }
	public void setPayload(byte[] value) { set("Payload", new String(value, java.nio.charset.StandardCharsets.ISO_8859_1)); }
	public void setKeepAlive(boolean value) { set("KeepAlive", value); }
	public void setReuseAddress(boolean value) { set("ReuseAddress", value); }
	public void setLocalPort(int value) { set("LocalPort", value); }
	public void setLocalAddress(String value) { set("LocalAddress", value); }
	public void setLimit(int value) { set("Limit", value); }
	public void setRetryCount(int value) { set("RetryCount", value); }
	public void setTimeout(int value) { set("Timeout", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String execute(String setting) throws ArchiveException {
		String value = translate(setting);
		OptionKey key = new OptionKey(setting);
		if (!key.isQuery())
			events.onEvent(key.getName(), 0, key.getValue());
		return value;
	}
}
