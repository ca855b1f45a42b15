package TelveTra;

/** Receives the events a ForwardingHandler passes on. */
public interface EventTarget {
	void onStatus(int status);
	void onMessage(int id, String value);
	void onError(int severity, String className, String message);
	void onRange(int column, long line, long position, int type);
	void onData(byte[] data, String name, String columnId, String columnName, boolean[] flags);
	void onName(String name);
	void onCount(int count);
	void onBlock(int type, long blockId, int column, byte[] data);
}
