/*
 * Declares eight callbacks an implementer receives: messages, events, data, warnings, errors,
 * results, labels and the close.
 */
package TelveTra;

public interface LogSink2 {
	void onMessage(int n, String s);
	void onEvent(String s, int n, String s2);
	void onData(byte[] array, boolean b);
	void onWarning(int n, String s);
	void onError(int n, String s);
	void onClose();
	void onResult(byte[] array, String s, String s2, String s3, boolean[] array2);
	void onLabel(String s);
}
