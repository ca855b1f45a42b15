/*
 * Callback interface for typed event messages and for byte-count and percentage progress updates.
 */
package TelveTra;

public interface DataEventListener {
    void onEvent(int eventType, String message);

    void onProgress(long bytesProcessed, int completionPct);
}
