/*
 * Turns connection callbacks into calls on a shared ConnectionTracker. Connecting, disconnecting
 * and any data traffic update the host's closed flag. Connect, disconnect, error, request and log
 * events each produce a message with {0}/{1} placeholders filled from host and text.
 */
package TelveTra;

class ConnectionEventLogger implements ConnectionEvents {

  private ConnectionTracker connectionTracker;

  public ConnectionEventLogger(ConnectionTracker tracker) {
    this.connectionTracker = tracker;
  }

  @Override
  public void onConnected(String host, int port, String message) {
    connectionTracker.setClosed(host, false);
    connectionTracker.logInfo(host, port,
      "[{0}] Connected ({1})", new String[]{host, message});
  }

  @Override
  public void onDisconnected(String host, int port, String message) {
    connectionTracker.setClosed(host, true);
    connectionTracker.logInfo(host, port,
      "[{0}] Disconnected ({1})", new String[]{host, message});
  }

  @Override
  public void onError(String host, int port, String message) {
    connectionTracker.logError(host, port,
      "[{0}] Error ({1})", new String[]{host, message});
  }

  @Override
  public void onConnectionRequest(String host, int port, boolean[] processed) {
    // The port is passed as a string, and the processed flag array is left untouched.
    connectionTracker.logMessage(ErrorFactory.format(
      "Incoming connection request from {0}:{1}.", new Object[]{host, "" + port}));
  }

  @Override
  public void onDataIn(String host, byte[] ary, int offset, int length) {
    // Traffic in either direction marks the host as open again, even after an earlier disconnect.
    connectionTracker.setClosed(host, false);
  }

  @Override
  public void onDataOut(String host, byte[] ary, int offset, int length) {
    connectionTracker.setClosed(host, false);
  }

  @Override
  public void onLog(Object locator, String id) {
    // locator is cast to String, so any other type fails here. No port is known for log events, so
    // 0 is passed.
    connectionTracker.logInfo(
      (String) locator, 0, "{0}", new String[]{id});
  }
}
