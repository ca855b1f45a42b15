/*
 * Receives chat events through onEvent overloads and a few named methods, with the same parameter
 * lists as ChatListener's relay methods in the same order.
 */
package TelveTra;

/**
 * As in ChatListener, the events are told apart by signature, and a boolean[] argument lets the
 * sink set a value the caller reads once the call returns.
 */
public interface ChatSink {
	void onEvent(int nofChats);
	void onEvent(int chatId, String dlStatus);
	void onEvent(String supportedSasl, int status, String description);
	void onNotice(int chatId, String localAddress);
	void onEvent(int query, String subjectType, String subject, boolean accept);
	void onWarning(int registerid, String service);
	void onEvent(String registerdomain, String chatFrom, String roster, String nickname, boolean[] value);
	void onEvent(String chatFrom, String chatTo, String chatSubject, String chatBody, int certId, String errorFormat, String errorVal, String oobCmd, String discoItem, String discoAttributes);
	void onUpdate(int chatId, String rosterPackage);
	void onEvent(String errorDescription, String subject, String errTypeDesc, int recipientId, String recipientCount);
	void onEvent();
	void onEvent(byte[] serverCert, String errType, String certSubj, String certIssuer, boolean[] saveCert);
	void onEvent(String info);
	void onEvent(int chatId, String error, String server, String spiSql, String element, String[] roster, String availPackageType, long packageAvailability, boolean[] accept);
	void onEvent(String jid, String nick, boolean[] accept);
	void onReady();
	void onEvent(int dataId, String dataPath, String dataFormat, long oMax, int maxMessageSize, byte[] buf, boolean[] fin);
}
