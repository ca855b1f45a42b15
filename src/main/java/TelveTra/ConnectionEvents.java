package TelveTra;

/**
 * The events a protocol server raises about its client connections.
 */
interface ConnectionEvents {

  /**
   * host and port name the client connection the event is about.
   */
  void onConnected(String host, int port, String message);

  void onDisconnected(String host, int port, String message);

  void onError(String host, int port, String message);

  /** processed[0] may be set to true to take the request over from the server's own handling. */
  void onConnectionRequest(String host, int port, boolean[] processed);

  /**
   * The data are the length bytes of ary starting at offset.
   */
  void onDataIn(String host, byte[] ary, int offset, int length);

  void onDataOut(String host, byte[] ary, int offset, int length);

  void onLog(Object locator, String id);
}
