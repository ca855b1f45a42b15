// Stand-in for the secure mail engine CryptoSession wraps: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class MessageEngine extends BasePair {
	private final MessageEngineEvents events;

	public MessageEngine(MessageEngineEvents events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setActive(boolean value) { set("Active", value); }
	public void setPort(int value) { set("Port", value); }
	public void setSecure(boolean value) { set("Secure", value); }
	public void setHost(String value) { set("Host", value); }
	public void setFolder(String value) { set("Folder", value); }
	public void setUser(String value) { set("User", value); }
	public void setPassword(String value) { set("Password", value); }
	public void setPeek(boolean value) { set("Peek", value); }
	public void setCertStore(String value) { set("CertStore", value); }
	public void setHashAlgorithm(String value) { set("HashAlgorithm", value); }
	public void setCertSubject(String value) { set("CertSubject", value); }
	public void setEncryptionAlgorithm(int value) { set("EncryptionAlgorithm", value); }
	public void setRetryCount(int value) { set("RetryCount", value); }
	public void setTimeout(int value) { set("Timeout", value); }
	public void setMessageId(String value) { set("MessageId", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String configure(String setting) throws ArchiveException {
		String value = translate(setting);
		if (setting.indexOf('=') >= 0)
			events.onLog(setting, get("Host"), get("Folder"));
		return value;
	}
}
