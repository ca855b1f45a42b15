/*
 * Receives progress as positioned event text and position-with-speed updates.
 */
package TelveTra;

public interface ProgressSink
{
	public void onEvent(int position, String eventText);
	public void onCount(long position, int speed);
}
