package TelveTra;

public interface EventHandler {
	void onStatus(boolean key);
	void onCancel(boolean[] blob);
	void onError(int intValue, String element);
	void onMessage(String messageQueue, int sequenceId, String code);
	void onWarning(int idx, String element);
	void onStart();
	void onNotice(int index, String element);
	void onLog(int index, String paramName, String data);
	void onData(byte[] additionalData, String property, String s1, String s2, boolean[] additionalValue);
	void onText(String record);
	void onEnd();
	void onChunk(long i1, byte[] messageQueue);
}
