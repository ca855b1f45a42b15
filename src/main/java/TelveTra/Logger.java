package TelveTra;

/** Receives the log lines a log-collecting control routes, by the peer (host and port) they came from. */
public interface Logger {
	void logLevel(String host, int port, int level, String message);

	void logTrace(String host, int port, int level, String message);

	/**
	 * Names the peer by a connection string rather than by host and port.
	 */
	void logDebug(String connection, int level, String message);

	void logData(String host, int port, byte[] data, String name, String type, String info, boolean[] flags);

	void logResult(String host, int port, byte[] data, String name, String type, String info, boolean[] flags);

	void logText(String host, int port, String text);

	void logCode(int code, String message);
}
