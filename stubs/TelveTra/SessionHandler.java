// Stand-in for the log-collecting component that SessionControl works for: it keeps its local host, port and timeout and the log messages it receives.
package TelveTra;

import java.util.ArrayList;
import java.util.List;

class SessionHandler {
	private String localHost = "";
	private int localPort;
	private int timeout = 60;
	final List<String> messages = new ArrayList<String>();

	public String getLocalHost() { return localHost; }
	public void setLocalHost(String value) { localHost = value; }
	public int getLocalPort() { return localPort; }
	public void setLocalPort(int value) { localPort = value; }
	public int getTimeout() { return timeout; }

	public void onLogMessage(String message, String address, int port) {
		messages.add(address + ":" + port + " " + message);
	}
}
