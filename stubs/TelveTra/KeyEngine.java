// Stand-in for the key engine that KeyStoreAdapter wraps: it keeps the settings and the loaded certificate its facade gives it and raises the facade's message and progress events.
package TelveTra;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class KeyEngine
{
	/** Set by the facade while it applies its defaults; no events are raised meanwhile. */
	boolean initializing;

	private final KeyStoreListener events;
	private final Map<String, Object> settings = new LinkedHashMap<>();
	private final Config config = new Config();
	private CertificateStore certificate = new CertificateStore();
	private byte[] encoded = new byte[0];

	KeyEngine(KeyStoreListener events, Object owner)
	{
		this.events = events;
	}

	void setPersistent(boolean value) { set("Persistent", value); }
	void setOption(int value) { set("Option", value); }
	void setKeyBytes(byte[] value) { set("Key", value); }
	void setDataBytes(byte[] value) { set("Data", value); }
	void setDataString(String value) { set("Data", value); }
	void setSaltString(String value) { set("Salt", value); }
	void setOverwrite(boolean value) { set("Overwrite", value); }
	void setExportPrivateKey(boolean value) { set("ExportPrivateKey", value); }
	void setVerbose(boolean value) { set("Verbose", value); }
	void setAppend(boolean value) { set("Append", value); }

	void setEncodedBytes(byte[] value)
	{
		encoded = value == null ? new byte[0] : value.clone();
		set("Encoded", encoded.length);
	}

	/** Takes the certificate as the current one and reports it. */
	void load(CertificateStore store)
	{
		certificate = store;
		if (!initializing && events != null)
		{
			events.onMessage(0, "Loaded certificate: " + store.getSubject());
			events.onProgress(100, 0);
		}
	}

	Config getConfig() { return config; }

	String getEncoding() { return "UTF-8"; }

	/** The encoded bytes last given, else the current certificate's encoding. */
	byte[] exportBytes()
	{
		return encoded.length > 0 ? encoded.clone() : certificate.getEncoded();
	}

	/** The value of a setting by name, "" where it was never set. */
	String getOptionValue(String name)
	{
		Object value = settings.get(name);
		return value == null ? "" : value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
	}

	void finish()
	{
		if (events != null)
		{
			events.onProgress(100, 1);
		}
	}

	private void set(String name, Object value)
	{
		settings.put(name, value);
		config.log.append(name).append('\n');
		if (!initializing && events != null)
		{
			events.onMessage(1, name + " set");
		}
	}

	/** The store settings of the engine and a log of what was set. */
	static class Config
	{
		private final StringBuilder log = new StringBuilder();
		private final Map<String, Object> values = new LinkedHashMap<>();

		void setPasswordBytes(byte[] value) { put("PasswordBytes", value); }
		void setPassword(String value) { put("Password", value); }
		void setStoreType(int value) { put("StoreType", value); }
		void setCertAlias(String value) { put("CertAlias", value); }
		String getLog() { return log.toString(); }

		private void put(String name, Object value)
		{
			values.put(name, value);
			log.append(name).append('\n');
		}
	}
}
