/*
 * Callback contract for a connection: implementers receive coded errors, raw byte chunks and
 * detailed events.
 */
package TelveTra;

public abstract interface ConnectionListener {
	public abstract void onError(int code, String message);

	public abstract void onBytes(byte[] data);

	public abstract void onEvent(int code, String name, int status, String value, String detail, String extra, int flags);
}
