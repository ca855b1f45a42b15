/*
 * Builds a ProtocolEngine that reports back to this object, applies a fixed set of starting
 * settings, and then exposes the engine only through translate and the relay callbacks. When no
 * client object is given, the wrapper itself is passed as the engine's client. Each relay method
 * passes its arguments unchanged to the sink and does nothing when the sink is null, so without
 * one events are dropped.
 */
package TelveTra;

/**
 * Adapter that owns a ProtocolEngine and forwards each engine callback to an optional EngineEventSink.
 */
public class EngineWrapper implements EngineEvents {
	private ProtocolEngine engine = null;
	private EngineEventSink listener = null;

	public EngineWrapper() {
		this(null);
	}

	public EngineWrapper(EngineEventSink listener) {
		this(listener, null);
	}

	public EngineWrapper(EngineEventSink listener, Object client) {
		this.listener = listener;

		try {
			engine = new ProtocolEngine(this, (client == null) ? this : client);
			// The defaults are applied between raising and clearing the engine's initializing
			// flag: inactive, security mode 0, no keep-alive, empty hosts and user, local port 0,
			// protocol version 1, SHA256 hashing, firewall type 0, three retries and timeout 60.
			engine.initializing = true;
			engine.setActive(false);
			engine.setSecurityMode(0);
			engine.setKeepAlive(false);
			engine.setRemoteHost("");
			engine.setLocalPort(0);
			engine.setProtocolVersion(1);
			engine.setUser("");
			engine.setHashAlgorithm("SHA256");
			engine.setFirewallType(0);
			engine.setRetries(3);
			engine.setTimeout(60);
			engine.setLocalHost("");
		} catch (ArchiveException ex) {
		}

		engine.initializing = false;
	}

	public String translate(String source) {
		String result;

		try {
			result = engine.configure(source);

		} catch (ArchiveException ex) {
			// The checked ArchiveException is rethrown unchecked, so callers of translate need no
			// throws clause.
			throw new RuntimeWrapperException(ex);
		}

		return result;
	}

	@Override
	public void relayEvent(String svcId, int cmdId, String cmdMsg) {
		if (listener != null)
			listener.onEvent(svcId, cmdId, cmdMsg);
	}

	@Override
	public void relayStatus(int svcId) {
		if (listener != null)
			listener.onStatus(svcId);
	}

	@Override
	public void relayStatus(int svcId, String errVal) {
		if (listener != null)
			listener.onStatus(svcId, errVal);
	}

	@Override
	public void relayEvent(String svcId, String peerVal) {
		if (listener != null)
			listener.onEvent(svcId, peerVal);
	}

	@Override
	public void relayEvent(int svcId, String remVal, int remPort) {
		if (listener != null)
			listener.onEvent(svcId, remVal, remPort);
	}

	@Override
	public void relayEvent(int svcId, String value) {
		if (listener != null)
			listener.onEvent(svcId, value);
	}

	/**
	 * saveCert is the same array object the engine passed in, so a value the sink stores in it is
	 * visible to the engine after the call returns.
	 */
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
	public void relayEvent(int errCode) {
		if (listener != null)
			listener.onEvent(errCode);
	}

	@Override
	public void relayEvent(int dataId, long dataLen, int offset, byte[] buf, boolean direction) {
		if (listener != null)
			listener.onEvent(dataId, dataLen, offset, buf, direction);
	}
}
