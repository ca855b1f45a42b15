package TelveTra;

import java.util.Hashtable;

/**
 * Opens the engine's side of a connection for a named driver from a connection string
 * ({@code Name=Value;...}), the way the JDBC driver reads its URL.
 */
class ConnectionFactory {
  /**
   * One shared instance; the factory keeps no state of its own.
   */
  private static final ConnectionFactory instance = new ConnectionFactory();

  public static ConnectionFactory getInstance() {
    return instance;
  }

  /** The holder's properties are the connection string's, with "Driver" set to the driver's name where the string names none. */
  public ConnectionHolder open(String driverName, String connectionString) throws Exception {
    // A null connection string is handed on as an empty one.
    Hashtable table = PathResolver.parseProperties(ConnectionStringBuilder.buildConnectionString(connectionString == null ? "" : connectionString));
    ConnectionHolder holder = new ConnectionHolder(table);
    // Property names ignore case, so driver=... in the string also keeps driverName out.
    if (holder.getProperty("Driver") == null) {
      holder.setProperty("Driver", driverName);
    }
    return holder;
  }

  /**
   * A data source over the engine connection of a connection string, with the user and password
   * set where given; driver names the driver where the string names none.
   */
  public ColumnType create(String connectionString, String user, String password, String driver) throws Exception {
    ConnectionHolder holder = open(driver, connectionString);
    // A null user or password keeps the string's own; any other value, even an empty one, replaces
    // it.
    if (user != null) {
      holder.setProperty("User", user);
    }
    if (password != null) {
      holder.setProperty("Password", password);
    }
    return new HolderDataSource(holder);
  }
}
