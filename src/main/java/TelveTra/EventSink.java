/*
 * Callback contract for reporting events to a listener. It ranges from simple code-and-message
 * notices through named records and pairs to string arrays, request descriptions, binary blobs
 * with flags, plain text and positioned data chunks. Implementers must provide every method.
 */
package TelveTra;

public abstract interface EventSink
{
	public abstract void onStatus(int code, String message);

	public abstract void onRecord(String name, int code, String value);

	public abstract void onMessage(int code, String message);

	public abstract void onEntry(int code, String name, String value, String detail);

	public abstract void onDetail(int code, String name, String value, String detail, String extra);

	public abstract void onPair(int code, String name, String value);

	public abstract void onList(String[] items);

	public abstract void onRequest(String name, String value, String detail, String[] items, boolean flag);

	public abstract void onBlob(byte[] data, String name, String value, String detail, String extra, String info, boolean[] flags);

	public abstract void onText(String text);

	public abstract void onArray(int code, String name, String value, String detail, String[] items);

	/**
	 * The offset is a long, so chunk positions can exceed the int range, while each chunk's length
	 * stays an int.
	 */
	public abstract void onChunk(int code, String name, String value, String detail, long offset, int length, byte[] data);
}
