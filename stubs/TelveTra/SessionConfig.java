// Stand-in for the connection settings of the SSH session engine (SshSession): ciphers, key algorithms and the proxies to pass through.
package TelveTra;

import java.util.ArrayList;
import java.util.List;

class SessionConfig extends SshAlgorithmSettings {
	final List<ProxyServer> proxies = new ArrayList<ProxyServer>();

	public SessionConfig(Object callback, Object owner) {
		super(callback, owner);
	}

	public void setCiphers(String value) { setEncryptionAlgorithms(value); }
	public void setKeyAlgorithms(String value) { set("KeyAlgorithms", value); }

	/** Adds a proxy; ProxyCount tells how many there are. */
	public void addProxy(ProxyServer proxy) {
		proxies.add(proxy);
		set("ProxyCount", proxies.size());
	}
}
