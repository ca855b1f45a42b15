package TelveTra;

/**
 * Sets up an SSH session with default settings and relays the session events to an optional listener.
 */
public class SshSessionAdapter implements SshEventHandler {

  /**
   * Assigned only in the constructor and never replaced afterwards.
   */
  private SshSession session = null;
  private SshEventListener listener = null;

  /**
   * Create an SSH session adapter with no session event listener.
   */
  public SshSessionAdapter() {
    this(null);
  }

  /**
   * Create an SSH session adapter with an attached session event listener.
   *
   * @param listener
   *          the session listener
   */
  public SshSessionAdapter(SshEventListener listener) {
    this(listener, null);
  }

  /**
   * Create an SSH session adapter with an attached session event listener.
   *
   * @param listener
   *          the session listener
   * @param client
   *          the object handed to the session; this adapter is used when null
   */
  public SshSessionAdapter(SshEventListener listener, Object client) {
    this.listener = listener;
    try {
      // When no client object is given, this adapter itself is handed to the session in its place.
      session = new SshSession(this, client == null ? this : client);
      // The initializing flag stays raised while the defaults below are applied. It is cleared at
      // the end whether or not a setter threw ChecksumException.
      session.initializing = true;
      session.setActive(false);
      session.setLocalPort(0);

      session.setAuthMode(2);
      ((SshAlgorithmSettings) session).setCompressionAlgorithms("none,zlib");
      ((SshAlgorithmSettings) session).setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,"
          + "blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,"
          + "chacha20-poly1305@openssh.com");
      ((SshAlgorithmSettings) session).setMacAlgorithms("");

      session.setUser("");
      // 22 is the standard SSH port.
      session.setPort(22);
      session.setHost("");
      session.setTimeout(60);
    } catch (ChecksumException ex) {
      // A ChecksumException here is not reported. Any defaults after the failing setter, such as
      // user, port, host and timeout, are then left unapplied.
      ;
    }
    session.initializing = false;
  }

  /**
   * Passes the given text to the session and returns its answer.
   *
   * @param command the text to pass to the session
   * @return the answer of the session
   */
  public String execute(String command) {
    // The checked ChecksumException is rethrown as a DriverException, so callers need no checked
    // handling.
    try {
      return session.query(command);
    } catch (ChecksumException ex) {
      throw new DriverException(ex);
    }
  }

  /// SshEventHandler methods

  @Override
  public void onStatus(int result, String error) {
    // Each event below is forwarded only when a listener was given; otherwise it is dropped.
    if (listener != null)
      listener.onStatus(result, error);
  }

  @Override
  public void onConnectionEvent(String user, int channel, String error) {
    if (listener != null)
      listener.onConnectionEvent(user, channel, error);
  }

  @Override
  public void onDisconnected(int channel, String msg) {
    if (listener != null)
      listener.onDisconnected(channel, msg);
  }

  @Override
  public void onError(int majorVersion, String minorVersion) {
    if (listener != null)
      listener.onError(majorVersion, minorVersion);
  }

  @Override
  public void onLog(int localPort, String host, String originator) {
    if (listener != null)
      listener.onLog(localPort, host, originator);
  }

  @Override
  public void onChannelOpen(String host, int localPort, int port, int sessionId, int session, int localWinSize, int localMaxMsgSize,
      int remoteWinSize, boolean[] ch) {
    if (listener != null)
      listener.onChannelOpen(host, localPort, port, sessionId, session, localWinSize, localMaxMsgSize, remoteWinSize, ch);
  }

  @Override
  public void onMessage(String result) {
    if (listener != null)
      listener.onMessage(result);
  }

  @Override
  public void onData(String connId, byte[] key) {
    if (listener != null)
      listener.onData(connId, key);
  }

  @Override
  public void onCommand(String command) {
    if (listener != null)
      listener.onCommand(command);
  }

  @Override
  public void onChannelClosed(String channelId) {
    if (listener != null)
      listener.onChannelClosed(channelId);
  }

  @Override
  public void onForwardRequest(String password, String host, String id, int sessionId, String session, int localWinSize, boolean[] ch) {
    if (listener != null)
      listener.onForwardRequest(password, host, id, sessionId, session, localWinSize, ch);
  }

  @Override
  public void onHostInfo(String host) {
    if (listener != null)
      listener.onHostInfo(host);
  }

  @Override
  public void onAuthRequest(String winSize, String maxPacketSize, byte[] msg, boolean[] channel) {
    if (listener != null)
      listener.onAuthRequest(winSize, maxPacketSize, msg, channel);
  }

  @Override
  public void onPacket(String username, String id, byte[] buffer) {
    if (listener != null)
      listener.onPacket(username, id, buffer);
  }

  @Override
  public void onPrompts(String[] port) {
    if (listener != null)
      listener.onPrompts(port);
  }

  @Override
  public void onKeyboardInteractive(String bindPort, String host, String originator, String channelId, boolean[] host2) {
    if (listener != null)
      listener.onKeyboardInteractive(bindPort, host, originator, channelId, host2);
  }

  @Override
  public void onServerAuthentication(byte[] version, String property, String logLevel, String networkTimeout, String host, String application,
      boolean[] alwaysTrustSite) {
    if (listener != null)
      listener.onServerAuthentication(version, property, logLevel, networkTimeout, host, application, alwaysTrustSite);
  }

  @Override
  public void onStatusMessage(String listenAddress) {
    if (listener != null)
      listener.onStatusMessage(listenAddress);
  }
}
