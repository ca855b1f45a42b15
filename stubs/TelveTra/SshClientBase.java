// Stand-in for the SSH client engine SshClientAdapter wraps: it keeps the settings its facade gives it and raises the facade's events.
package TelveTra;

class SshClientBase extends BasePair {
	private final SshClientEvents events;

	public SshClientBase(SshClientEvents events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setCompressionAllowed(boolean value) { set("CompressionAllowed", value); }
	public void setConnectionMaxElapse(String value) { set("ConnectionMaxElapse", value); }
	public void setDownloadChunkSize(String value) { set("DownloadChunkSize", value); }
	public void setUploadExpiration(int value) { set("UploadExpiration", value); }
	public void setCompletionAllowed(boolean value) { set("CompletionAllowed", value); }
	public void setConnectionString(String value) { set("ConnectionString", value); }
	public void setConnectionExpiration(String value) { set("ConnectionExpiration", value); }
	public void setConnectionTimeout(int value) { set("ConnectionTimeout", value); }
	public void setCompressionAlgorithm(String value) { set("CompressionAlgorithm", value); }
	public void setEncryptionAlgorithm(String value) { set("EncryptionAlgorithm", value); }
	public void setHostName(String value) { set("HostName", value); }
	public void setUserName(String value) { set("UserName", value); }
	public void setPortNumber(int value) { set("PortNumber", value); }
	public void setPassword(String value) { set("Password", value); }
	public void setConnectionMaxLifetime(int value) { set("ConnectionMaxLifetime", value); }

	/** Reads or sets one setting; a set is reported to the facade. */
	public String config(String setting) throws ArchiveException {
		String value = translate(setting);
		if (setting.indexOf('=') >= 0)
			events.fireText(setting);
		return value;
	}
}
