package TelveTra;

/**
 * The owner of a SettingsAdapter, which receives the events the adapter relays.
 */
interface SettingsEventSink
{
	void onError(int code, String description);

	void onData(byte[] data);

	/**
	 * Same parameters as SettingsListener.onRecord, so events can be passed on unchanged.
	 */
	void onRecord(int index, String name, int type, String value, String description, String extra, int flags);
}
