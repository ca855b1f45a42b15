/*
 * Wraps a CryptoEngine set up with fixed defaults and exposes string encryption through it. The
 * facade passes itself to the engine as the config callback. Callback events are relayed to an
 * optional listener, so the listener sees the engine's configuration traffic.
 */
package TelveTra;

public class CryptoFacade implements ConfigCallback {
	private CryptoEngine cr = null;
	private ConfigListener listener = null;

	public CryptoFacade() {
		this(null);
	}

	public CryptoFacade(ConfigListener listener) {
		this(listener, null);
	}

	public CryptoFacade(ConfigListener listener, Object parent) {
		this.listener = listener;
		try {
			// When no parent is given, the facade itself stands in as the parent.
			this.cr = new CryptoEngine(this, parent == null ? this : parent);
			// The defaults below are applied while initializing is true, and the flag is cleared
			// after the try block.
			this.cr.initializing = true;
			this.cr.setUseHex(false);
			this.cr.setAlgorithm("3DES");
			this.cr.setHashAlgorithm("sha256");
			this.cr.setDigestName("sha-256");
			this.cr.setKey("");
			this.cr.setMode(0);
			this.cr.setIv("");

		} catch (ArchiveException ignore) {}
		this.cr.initializing = false;
	}

	public String encrypt(String data) {
		try {
			return cr.encrypt(data);
		} catch (ArchiveException e) {
			// The checked ArchiveException is rethrown unchecked as a DriverException.
			throw new DriverException(e);
		}
	}

	@Override
	public void onValue(String key, String value) {
		// With no listener, each event is simply dropped.
		if (listener != null) {
			listener.onValue(key, value);
		}
	}

	@Override
	public void onEntry(String config, String nodeName, String entry, String value) {
		if (listener != null) {
			listener.onEntry(config, nodeName, entry, value);
		}
	}

	@Override
	public void onBinary(String config, String nodeName, String entry, byte[] value) {
		if (listener != null) {
			listener.onBinary(config, nodeName, entry, value);
		}
	}

	@Override
	public void onArray(String config, String[] items, String entry, boolean[] bits) {
		if (listener != null) {
			listener.onArray(config, items, entry, bits);
		}
	}
}
