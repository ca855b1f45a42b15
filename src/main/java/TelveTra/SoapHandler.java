/*
 * Declares thirteen void callbacks named on plus an event, taking indexes, names, texts, byte data
 * and flag arrays. The interface keeps no state and fixes no order of calls.
 */
package TelveTra;

public interface SoapHandler {
	void onError(int index, String paramName);
	void onMessage(String messageQueue, int sequenceId, String code);
	void onWarning(int idx, String element);
	void onBegin(int preallocateMessageCount);
	void onNotice(int preallocatedMessageCount, String element);
	void onHeader(String filename, String data);
	void onLog(int index, String paramName, String data);
	void onConfirm(String messageQueue, boolean[] modifiedColumns);
	void onSchema(String dbName, String name, String namespace, String element, String messageQueue, boolean trackModifications);
	void onData(byte[] additionalData, String property, String s1, String s2, boolean[] additionalValue);
	void onText(String record);
	void onEnd(int preallocatedMessageCount);
	void onProgress(int location, long tableId, int index);
}
