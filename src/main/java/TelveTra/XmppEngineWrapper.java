/*
 * Owns an XmppEngine that reports its callbacks to this object, and forwards each one unchanged to
 * an optional ChatSink; with no sink the events are dropped. The constructor applies starting
 * settings. translate passes a configuration string to the engine and turns its checked
 * ArchiveException into a RuntimeWrapperException. When no client object is supplied, the wrapper
 * itself is given to the engine as its client.
 */
package TelveTra;

public class XmppEngineWrapper implements ChatListener {
	private XmppEngine engine = null;
	private ChatSink listener = null;

	public XmppEngineWrapper() {
		this(null);
	}

	public XmppEngineWrapper(ChatSink listener) {
		this(listener, null);
	}

	public XmppEngineWrapper(ChatSink listener, Object client) {
		this.listener = listener;

		try {
			engine = new XmppEngine(this, (client == null) ? this : client);
			// Defaults are set while initializing is raised: inactive, filter "*", server port
			// 5222, empty credentials, names and messages, a fixed agent name, firewall type 0,
			// three retries and timeout 60. The flag is cleared afterwards.
			engine.initializing = true;
			engine.setActive(false);
			engine.setLocalHost("");
			engine.setFilter("*");
			engine.setServerPort(5222);
			engine.setUser("");
			engine.setPassword("");
			engine.setServerDomain("");
			engine.setNickname("");
			engine.setServerName("");
			engine.setAgentName("IPWorks XMPP Agent");
			engine.setLanguage("");
			engine.setFirewallType(0);
			engine.setRetries(3);
			engine.setTimeout(60);
			engine.setStatusMessage("");
			engine.setPresenceMessage("");
		} catch (ArchiveException ex) {
		}

		engine.initializing = false;
	}

	public String translate(String source) {
		String result;

		try {
			result = engine.configure(source);

		} catch (ArchiveException ex) {
			throw new RuntimeWrapperException(ex);
		}

		return result;
	}

	@Override
	public void relayEvent(int nofChats) {
		if (listener != null)
			listener.onEvent(nofChats);
	}

	@Override
	public void relayEvent(int chatId, String dlStatus) {
		if (listener != null)
			listener.onEvent(chatId, dlStatus);
	}

	@Override
	public void relayEvent(String supportedSasl, int status, String description) {
		if (listener != null)
			listener.onEvent(supportedSasl, status, description);
	}

	/**
	 * relayNotice, relayWarning, relayUpdate and relayReady map to the sink's onNotice, onWarning,
	 * onUpdate and onReady; every other relay goes to an onEvent overload with the same
	 * parameters.
	 */
	@Override
	public void relayNotice(int chatId, String localAddress) {
		if (listener != null)
			listener.onNotice(chatId, localAddress);
	}

	@Override
	public void relayEvent(int query, String subjectType, String subject, boolean accept) {
		if (listener != null)
			listener.onEvent(query, subjectType, subject, accept);
	}

	@Override
	public void relayWarning(int registerid, String service) {
		if (listener != null)
			listener.onWarning(registerid, service);
	}

	/**
	 * value is passed as the same array object, so whatever the sink stores in it is seen by the
	 * engine after the call.
	 */
	@Override
	public void relayEvent(String registerdomain, String chatFrom, String roster, String nickname, boolean[] value) {
		if (listener != null)
			listener.onEvent(registerdomain, chatFrom, roster, nickname, value);
	}

	@Override
	public void relayEvent(String chatFrom, String chatTo, String chatSubject, String chatBody, int certId, String errorFormat, String errorVal, String oobCmd, String discoItem, String discoAttributes) {
		if (listener != null)
			listener.onEvent(chatFrom, chatTo, chatSubject, chatBody, certId, errorFormat, errorVal, oobCmd, discoItem, discoAttributes);
	}

	@Override
	public void relayUpdate(int chatId, String rosterPackage) {
		if (listener != null)
			listener.onUpdate(chatId, rosterPackage);
	}

	@Override
	public void relayEvent(String errorDescription, String subject, String errTypeDesc, int recipientId, String recipientCount) {
		if (listener != null)
			listener.onEvent(errorDescription, subject, errTypeDesc, recipientId, recipientCount);
	}

	@Override
	public void relayEvent() {
		if (listener != null)
			listener.onEvent();
	}

	@Override
	public void relayEvent(byte[] serverCert, String errType, String certSubj, String certIssuer, boolean[] saveCert) {
		if (listener != null)
			listener.onEvent(serverCert, errType, certSubj, certIssuer, saveCert);
	}

	@Override
	public void relayEvent(String info) {
		if (listener != null)
			listener.onEvent(info);
	}

	@Override
	public void relayEvent(int chatId, String error, String server, String spiSql, String element, String[] roster, String availPackageType, long packageAvailability, boolean[] accept) {
		if (listener != null)
			listener.onEvent(chatId, error, server, spiSql, element, roster, availPackageType, packageAvailability, accept);
	}

	/**
	 * The same holds for accept: the sink's writes into the array reach the engine.
	 */
	@Override
	public void relayEvent(String jid, String nick, boolean[] accept) {
		if (listener != null)
			listener.onEvent(jid, nick, accept);
	}

	@Override
	public void relayReady() {
		if (listener != null)
			listener.onReady();
	}

	/**
	 * buf and fin are the engine's own arrays, passed straight through, so the sink reads the data
	 * in place and a value it sets in fin is seen by the engine.
	 */
	@Override
	public void relayEvent(int dataId, String dataPath, String dataFormat, long oMax, int maxMessageSize, byte[] buf, boolean[] fin) {
		if (listener != null)
			listener.onEvent(dataId, dataPath, dataFormat, oMax, maxMessageSize, buf, fin);
	}
}
