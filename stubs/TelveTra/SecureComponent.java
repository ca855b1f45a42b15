// Stand-in for the secure transfer (AS2-style) engine SecureLogAdapter wraps: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class SecureComponent extends BasePair {
	private final EventSink2 events;

	public SecureComponent(EventSink2 events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setActive(boolean value) { set("Active", value); }
	public void setAuthMode(int value) { set("AuthMode", value); }
	public void setUser(String value) { set("User", value); }
	public void setPassword(String value) { set("Password", value); }
	public void setCertificateStore(String value) { set("CertificateStore", value); }
	public void setEncryptionAlgorithm(String value) { set("EncryptionAlgorithm", value); }
	public void setRecipient(String value) { set("Recipient", value); }
	public void setProxyPort(int value) { set("ProxyPort", value); }
	public void setSignData(boolean value) { set("SignData", value); }
	public void setRequireReceipt(boolean value) { set("RequireReceipt", value); }
	public void setProxyHost(String value) { set("ProxyHost", value); }
	public void setProxyUser(String value) { set("ProxyUser", value); }
	public void setProxyPassword(String value) { set("ProxyPassword", value); }
	public void setValidateSignature(boolean value) { set("ValidateSignature", value); }
	public void setLogLevel(int value) { set("LogLevel", value); }
	public void setLogFile(String value) { set("LogFile", value); }
	public void setLocalHost(String value) { set("LocalHost", value); }
	public void setRemoteHost(String value) { set("RemoteHost", value); }
	public void setRemotePort(int value) { set("RemotePort", value); }
	public void setSignatureAlgorithm(String value) { set("SignatureAlgorithm", value); }
	public void setFirewallType(int value) { set("FirewallType", value); }
	public void setMaxRetries(int value) { set("MaxRetries", value); }
	public void setFirewallHost(String value) { set("FirewallHost", value); }
	public void setTimeout(int value) { set("Timeout", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String config(String setting) throws ArchiveException {
		String value = translate(setting);
		if (setting.indexOf('=') >= 0)
			events.onLog(1, "Set " + setting);
		return value;
	}
}
