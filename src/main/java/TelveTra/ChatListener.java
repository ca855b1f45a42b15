/*
 * Callbacks through which chat events are relayed, one per kind of event, most of them overloads
 * of relayEvent told apart only by their parameter lists, so an implementer picks the event by
 * signature.
 */
package TelveTra;

/**
 * A boolean[] parameter is passed by reference, so the receiver can set an element that the caller
 * reads back after the call returns.
 */
public interface ChatListener {
	void relayEvent(int nofChats);
	void relayEvent(int chatId, String dlStatus);
	void relayEvent(String supportedSasl, int status, String description);
	void relayNotice(int chatId, String localAddress);
	void relayEvent(int query, String subjectType, String subject, boolean accept);
	void relayWarning(int registerid, String service);
	void relayEvent(String registerdomain, String chatFrom, String roster, String nickname, boolean[] value);
	void relayEvent(String chatFrom, String chatTo, String chatSubject, String chatBody, int certId, String errorFormat, String errorVal, String oobCmd, String discoItem, String discoAttributes);
	void relayUpdate(int chatId, String rosterPackage);
	void relayEvent(String errorDescription, String subject, String errTypeDesc, int recipientId, String recipientCount);
	void relayEvent();
	void relayEvent(byte[] serverCert, String errType, String certSubj, String certIssuer, boolean[] saveCert);
	void relayEvent(String info);
	void relayEvent(int chatId, String error, String server, String spiSql, String element, String[] roster, String availPackageType, long packageAvailability, boolean[] accept);
	void relayEvent(String jid, String nick, boolean[] accept);
	void relayReady();
	/**
	 * The buf and fin arrays are the ones a caller can read back after the call.
	 */
	void relayEvent(int dataId, String dataPath, String dataFormat, long oMax, int maxMessageSize, byte[] buf, boolean[] fin);
}
