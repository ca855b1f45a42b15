package TelveTra;

/** A component that takes log output and knows its own log level. */
public interface LogHandler extends LogListener {
	int getLogLevel();

	boolean isLoggingEnabled();
}
