// Stand-in for the base of the SSH session engine (SshSession): the server it connects to.
package TelveTra;

class SshSessionBase extends SessionConfig {
	public SshSessionBase(Object callback, Object owner) {
		super(callback, owner);
	}

	public void setHost(String value) { set("Host", value); }
	public void setPort(int value) { set("Port", value); }
	public void setUser(String value) { set("User", value); }
}
