package TelveTra;

/**
 * Receives the messages and progress of a KeyStoreAdapter and of the key engine it wraps.
 */
public interface KeyStoreListener
{
	void onMessage(int type, String message);

	/**
	 * Reports how far the current stage has come, together with that stage.
	 */
	void onProgress(long percent, int stage);
}
