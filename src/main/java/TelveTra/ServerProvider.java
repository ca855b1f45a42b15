package TelveTra;

/**
 * Creates a connector's protocol server for the protocols it was given (names compared ignoring
 * case); any other protocol gives null.
 */
class ServerProvider {
  private final String[] protocols;

  public ServerProvider(String... protocols) {
    this.protocols = protocols;
  }

  public DriverConnection create(String product, String protocol, ConnectionEvents events) {
    for (String name : protocols) {
      if (ErrorContext.equalsIgnoreCase(name, protocol)) {
        // The server gets the configured spelling of the name, not the caller's.
        DriverConnection server = new DriverConnection(product, name);
        server.setEventSink(events);
        return server;
      }
    }
    // Also null when the provider was given no protocols.
    return null;
  }
}
