package TelveTra;

/**
 * Where settings are kept by key.
 */
interface SettingsProvider
{
	/** Whether the provider can keep settings under the key. */
	boolean accepts(String key) throws Exception;

	String get(String key) throws Exception;

	void set(String key, String value) throws Exception;

	/**
	 * An int overload of set; how the value is stored is up to the provider.
	 */
	void set(String key, int value) throws Exception;

	void remove(String key) throws Exception;
}
