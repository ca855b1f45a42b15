// Stand-in for the XMPP engine: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class XmppEngine extends BasePair {
	private final ChatListener events;

	public XmppEngine(ChatListener events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setActive(boolean value) { set("Active", value); }
	public void setLocalHost(String value) { set("LocalHost", value); }
	public void setFilter(String value) { set("Filter", value); }
	public void setServerPort(int value) { set("ServerPort", value); }
	public void setUser(String value) { set("User", value); }
	public void setPassword(String value) { set("Password", value); }
	public void setServerDomain(String value) { set("ServerDomain", value); }
	public void setNickname(String value) { set("Nickname", value); }
	public void setServerName(String value) { set("ServerName", value); }
	public void setAgentName(String value) { set("AgentName", value); }
	public void setLanguage(String value) { set("Language", value); }
	public void setFirewallType(int value) { set("FirewallType", value); }
	public void setRetries(int value) { set("Retries", value); }
	public void setTimeout(int value) { set("Timeout", value); }
	public void setStatusMessage(String value) { set("StatusMessage", value); }
	public void setPresenceMessage(String value) { set("PresenceMessage", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String configure(String setting) throws ArchiveException {
		String value = translate(setting);
		if (setting.indexOf('=') >= 0)
			events.relayEvent("Set " + setting);
		return value;
	}

	/** The server opened its stream: the session is ready. */
	public void onStreamOpen(String xml) { events.relayReady(); }

	/** One stanza of the stream. */
	public void onElement(String xml) { events.relayEvent(xml); }

	/** The server closed its stream. */
	public void onStreamClose(String xml) { events.relayEvent(); }
}
