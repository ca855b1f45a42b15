/*
 * Callback interface for a message transfer. It covers connection status, transfer start, progress
 * and end, headers, prompts, log and notice lines, message info and details, errors, server
 * authentication and status text. The boolean[] parameters of onPrompt and onServerAuthentication
 * are arrays, so an implementer can write into them.
 */
package TelveTra;

public interface MessageListener {
	void onConnectionStatus(String text, int start, String src);
	void onEndTransfer(int nRet);
	void onHeader(String text, String src);
	void onPrompt(String text, boolean[] args);
	void onLog(String text, String url, String path);
	void onNotice(String text, String url, String path);
	void onMessageInfo(String text, String url, String path, String src, String src2, long datasetCount);
	void onMessageDetails(String text, long datasetCount, String src, String src2, String server, String src3, String encrypt, String list, String src4);
	void onError(int nRet, String src);
	void onServerAuthentication(byte[] bData, String storeName, String dir, String src, boolean[] args);
	void onStatusMessage(String action);
	void onStartTransfer(int progress);
	void onTransfer(int nRet, long datasetCount, int nums, String action);
}
