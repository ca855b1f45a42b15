/*
 * The same ten event shapes as EngineEventSink, in the same parameter order, under relayEvent and
 * relayStatus; since overloads differ only by parameter types, changing one type can make two
 * clash.
 */
package TelveTra;

public interface EngineEvents {
	void relayEvent(String svcId, int cmdId, String cmdMsg);
	void relayStatus(int svcId);
	void relayStatus(int svcId, String errVal);
	void relayEvent(String svcId, String peerVal);
	void relayEvent(int svcId, String remVal, int remPort);
	void relayEvent(int svcId, String value);
	void relayEvent(byte[] serverCert, String errType, String certSubj, String certIssuer, boolean[] saveCert);
	void relayEvent(String info);
	void relayEvent(int errCode);
	void relayEvent(int dataId, long dataLen, int offset, byte[] buf, boolean direction);
}
