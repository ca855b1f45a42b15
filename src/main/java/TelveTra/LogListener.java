package TelveTra;

/** Receives a component's log output: errors, messages, logged bytes and leveled log lines. */
public interface LogListener {
	void reportError(int code, String message);

	void logMessage(String first, String second, String third, String text);

	void logBytes(String first, String second, String third, byte[] data);

	void log(int level, String message, String category);
}
