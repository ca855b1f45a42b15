/*
 * Takes engine events through eight onEvent and two onStatus overloads, told apart only by
 * parameter types; the certificate overload's boolean array can be written by the receiver.
 */
package TelveTra;

public interface EngineEventSink {
	void onEvent(String svcId, int cmdId, String cmdMsg);
	void onStatus(int svcId);
	void onStatus(int svcId, String errVal);
	void onEvent(String svcId, String peerVal);
	void onEvent(int svcId, String remVal, int remPort);
	void onEvent(int svcId, String value);
	void onEvent(byte[] serverCert, String errType, String certSubj, String certIssuer, boolean[] saveCert);
	void onEvent(String info);
	void onEvent(int errCode);
	void onEvent(int dataId, long dataLen, int offset, byte[] buf, boolean direction);
}
