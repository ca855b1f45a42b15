// Stand-in for the proxy description the SSH session engine takes (SessionConfig.addProxy): type, host, port and user of one proxy.
package TelveTra;

class ProxyServer {
	final int type;
	final String host;
	final String port;
	final String user;

	public ProxyServer(int type, String host, String port, String user) {
		this.type = type;
		this.host = host;
		this.port = port;
		this.user = user;
	}
}
