// Stand-in for the protocol engine EngineWrapper wraps: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class ProtocolEngine extends BasePair {
	private final EngineEvents events;

	public ProtocolEngine(EngineEvents events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setActive(boolean value) { set("Active", value); }
	public void setSecurityMode(int value) { set("SecurityMode", value); }
	public void setKeepAlive(boolean value) { set("KeepAlive", value); }
	public void setRemoteHost(String value) { set("RemoteHost", value); }
	public void setLocalPort(int value) { set("LocalPort", value); }
	public void setProtocolVersion(int value) { set("ProtocolVersion", value); }
	public void setUser(String value) { set("User", value); }
	public void setHashAlgorithm(String value) { set("HashAlgorithm", value); }
	public void setFirewallType(int value) { set("FirewallType", value); }
	public void setRetries(int value) { set("Retries", value); }
	public void setTimeout(int value) { set("Timeout", value); }
	public void setLocalHost(String value) { set("LocalHost", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String configure(String setting) throws ArchiveException {
		String value = translate(setting);
		if (setting.indexOf('=') >= 0)
			events.relayEvent("Set " + setting);
		return value;
	}
}
