package TelveTra;

/**
 * Receives the events of an object-storage client: progress of a request (direction 0 out, 1 in;
 * cancel[0] = true stops a request not yet sent) and the status of each response.
 */
public interface TransferListener
{
	/**
	 * The listener answers through cancel[0] rather than a return value.
	 */
	void onProgress(int direction, int percentDone, boolean[] cancel);

	void onStatus(int part, String statusCode, String description, long errorCode, String errorMessage, String objectName, String requestId);
}
