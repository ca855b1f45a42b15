/*
 * Marker interface that adds nothing to ProgressSink.
 */
package TelveTra;

public interface ProgressReporter extends ProgressSink
{
}
