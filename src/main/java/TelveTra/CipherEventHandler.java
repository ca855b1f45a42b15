/*
 * Callback interface with nine notifications; an implementer receives each one with the arguments
 * its method declares, several of them arrays or byte buffers.
 */
package TelveTra;

public interface CipherEventHandler {
	void onEvent(String signature, int data_type, String value);
	void onFlag(int valueCount);
	void onLabel(int resultType, String columnName);
	void onMessage(String warning);
	void onCode(int code, String serverInfo);
	void onBlock(byte[] blob, String blob_info, String docpath, String is_fetchable, boolean[] parameterInOut);
	void onName(String errorMessage);
	void onIndex(int errorCode);
	void onData(int count, long rowCount, int columnCount, byte[] message);
}
