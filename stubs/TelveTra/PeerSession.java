// Stand-in for one client session of the listening engine (DataHandler) that SessionControl asks about: it knows the peer it is connected to.
package TelveTra;

class PeerSession {
	private final String remoteHost;
	private final String remoteAddress;
	private final int remotePort;

	public PeerSession(String remoteHost, String remoteAddress, int remotePort) {
		this.remoteHost = remoteHost;
		this.remoteAddress = remoteAddress;
		this.remotePort = remotePort;
	}

	public String getRemoteHost() { return remoteHost; }
	public String getRemoteAddress() { return remoteAddress; }
	public int getRemotePort() { return remotePort; }
}
