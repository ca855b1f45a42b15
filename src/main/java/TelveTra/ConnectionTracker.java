package TelveTra;

/**
 * What ConnectionEventLogger reports to: the connector, which tracks when each host was last
 * active and writes the log. The connector names the calls differently; the synonyms here pass
 * them on.
 */
interface ConnectionTracker {

  /** Stamps the key's last use, or forgets the key when remove is set. */
  void touch(String key, boolean remove);

  void logInfoWithArgs(String source, int code, String message, String[] args);

  /** Writes at level 0, the level that is always written (errors). */
  void logDebugWithArgs(String source, int code, String message, String[] args);

  void logInfo(String message);

  /**
   * closed true forgets the host; false stamps its last use.
   */
  default void setClosed(String host, boolean closed) {
    touch(host, closed);
  }

  /**
   * The port travels as the code argument.
   */
  default void logInfo(String host, int port, String message, String[] args) {
    logInfoWithArgs(host, port, message, args);
  }

  /**
   * Errors go through logDebugWithArgs at level 0, so they are always written; the port travels as
   * the code.
   */
  default void logError(String host, int port, String message, String[] args) {
    logDebugWithArgs(host, port, message, args);
  }

  default void logMessage(String message) {
    logInfo(message);
  }
}
