/*
 * Callbacks for configuration data: a key and value, node entries, binary entries, and arrays with
 * flags.
 */
package TelveTra;

public interface ConfigListener {
	void onValue(String key, String value);
	void onEntry(String config, String nodeName, String entry, String value);
	void onBinary(String config, String nodeName, String entry, byte[] value);
	void onArray(String config, String[] items, String entry, boolean[] bits);
}
