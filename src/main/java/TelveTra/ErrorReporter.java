/*
 * Receives messages and exceptions, each paired with an integer severity.
 */
package TelveTra;

public interface ErrorReporter
{
	void reportMessage(String message, int severity);
	void reportError(Exception ex, int severity);
}
