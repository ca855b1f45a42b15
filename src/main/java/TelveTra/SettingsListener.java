package TelveTra;

/**
 * The events a SettingsComponent raises: an error, a block of data, and a record of settings.
 */
interface SettingsListener
{
	/**
	 * These three methods have the same signatures as those of SettingsEventSink.
	 */
	void onError(int code, String description);

	void onData(byte[] data);

	void onRecord(int index, String name, int type, String value, String description, String extra, int flags);
}
