package TelveTra;

// <summary>
// Client adapter allows secure shell data transport.
// </summary>
public class SshClientAdapter implements SshClientEvents {
	// private //
	private SshClientBase client = null;
	/**
	 * May be null, and is assigned only in the constructor; when it is null, every fire method
	 * drops its event.
	 */
	private EventSink listener = null;

	// contructor
	public SshClientAdapter() {
		// Chains to the full constructor with no listener; a null handler makes the adapter its
		// own handler.
		this(null);
	}

	// contructor
	public SshClientAdapter(EventSink listener) {
		this(listener, null);
	}

	// contructor
	public SshClientAdapter(EventSink listener, final Object Handler) {
		super();

		// Defaults are applied while initializing is true, and the flag is cleared afterwards. A
		// ChecksumException from any setter is swallowed, leaving the setters after it unapplied.
		try {
			this.listener = listener;

			// create new client
			this.client = new SshClientBase(this, Handler == null ? this : Handler);

			// defaults are being applied
			this.client.initializing = true;

			this.client.setCompressionAllowed(false);

			this.client.setConnectionMaxElapse("0600");

			this.client.setDownloadChunkSize("");

			this.client.setUploadExpiration(0);

			this.client.setCompletionAllowed(false);

			this.client.setConnectionString("");

			this.client.setConnectionExpiration("");

			this.client.setConnectionTimeout(2);

			((SshClientBase) this.client).setCompressionAlgorithm("none,zlib");

			((SshClientBase) this.client).setEncryptionAlgorithm(
					"aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");

			((SshClientBase) this.client).setHostName("");

			this.client.setUserName("");

			// 22 is the standard SSH port.
			this.client.setPortNumber(22);

			this.client.setPassword("");

			this.client.setConnectionMaxLifetime(60);
		}

		catch (final ChecksumException exception) {
		}

		// defaults applied
		this.client.initializing = false;
	}

	// <summary>
	// Returns the value of given property.
	// </summary>
	public String getProperty(final String name) {
		// Turns the checked ChecksumException into an unchecked RuntimeWrapperException.
		try {
			return this.client.config(name);
		}

		catch (final ChecksumException exception) {
			// panic!
			throw new RuntimeWrapperException(exception);
		}
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void fireStatus(final int status, final String text) {
		// Each fire method passes its arguments unchanged to the listener and does nothing when
		// none is set.
		if (this.listener != null)
			this.listener.onStatus(status, text);
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void fireRecord(final String source, final int error, final String text) {
		if (this.listener != null)
			this.listener.onRecord(source, error, text);
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void fireMessage(int level, String message) {
		if (this.listener != null)
			this.listener.onMessage(level, message);
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void fireEntry(final int index, final String key, final String value, final String type) {
		if (this.listener != null)
			this.listener.onEntry(index, key, value, type);
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void fireDetail(final int index, final String statement, final String template, final String parent,
			final String key) {
		if (this.listener != null)
			this.listener.onDetail(index, statement, template, parent, key);
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void firePair(final int index, final String identifier, final String username) {
		if (this.listener != null)
			this.listener.onPair(index, identifier, username);
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void fireList(final String[] entries) {
		if (this.listener != null)
			this.listener.onList(entries);
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void fireRequest(final String from, final String to, final String reason, final String[] channels,
			final boolean overwrite) {
		if (this.listener != null)
			this.listener.onRequest(from, to, reason, channels, overwrite);
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void fireBlob(final byte[] data, final String fingerPrint, final String remoteId, final String remoteVersion,
			final String macAlgorithm, final String compressionAlgorithm, final boolean[] encryptionAlgorithms) {
		if (this.listener != null)
			this.listener.onBlob(data, fingerPrint, remoteId, remoteVersion, macAlgorithm, compressionAlgorithm,
					encryptionAlgorithms);
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void fireText(final String text) {
		if (this.listener != null)
			this.listener.onText(text);
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void fireArray(final int index, final String name, final String version, final String hostName,
			final String[] channels) {
		if (this.listener != null)
			this.listener.onArray(index, name, version, hostName, channels);
	}

	// <summary>
	// Called by the client.
	// </summary>
	@Override
	public void fireChunk(final int index, final String username, final String password, final String hostName,
			final long id, final int status, final byte[] data) {
		// The listener receives the username and password exactly as the client supplies them.
		if (this.listener != null)
			this.listener.onChunk(index, username, password, hostName, id, status, data);
	}
}
