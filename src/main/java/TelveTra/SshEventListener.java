/*
 * Declares eighteen void callbacks that a listener receives, each taking one event's values as
 * arguments. The interface has no default methods, so every implementer must supply all eighteen,
 * even those it ignores.
 */
package TelveTra;

public interface SshEventListener {
	void onStatus(int result, String error);
	void onConnectionEvent(String user, int channel, String error);
	void onDisconnected(int channel, String msg);
	void onError(int majorVersion, String minorVersion);
	void onLog(int localPort, String host, String originator);
	/**
	 * ch is a boolean[], so the caller's array holds any element the listener sets once the call
	 * returns; the same holds for the boolean[] parameters below.
	 */
	void onChannelOpen(String host, int localPort, int port, int sessionId, int session, int localWinSize, int localMaxMsgSize, int remoteWinSize, boolean[] ch);
	void onMessage(String result);
	/**
	 * The byte[] arrives as the caller's array, not a copy, so writes to it change the caller's
	 * data.
	 */
	void onData(String connId, byte[] key);
	void onCommand(String command);
	void onChannelClosed(String channelId);
	void onForwardRequest(String password, String host, String id, int sessionId, String session, int localWinSize, boolean[] ch);
	void onHostInfo(String host);
	void onAuthRequest(String winSize, String maxPacketSize, byte[] msg, boolean[] channel);
	void onPacket(String username, String id, byte[] buffer);
	void onPrompts(String[] port);
	void onKeyboardInteractive(String bindPort, String host, String originator, String channelId, boolean[] host2);
	void onServerAuthentication(byte[] version, String property, String logLevel, String networkTimeout, String host, String application, boolean[] alwaysTrustSite);
	void onStatusMessage(String listenAddress);
}
