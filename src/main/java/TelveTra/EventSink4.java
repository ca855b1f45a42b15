package TelveTra;

/**
 * Receives progress as a file offset with the count of records processed, and receives errors as a
 * code with a message.
 */
public interface EventSink4 {
    /**
     * Reports the current progress.
     */
    public void onProgress(long fileOffset, int recordsProcessed);
    
    /**
     * Reports an error.
     */
    public void onError(int errorCode, String message);
}
