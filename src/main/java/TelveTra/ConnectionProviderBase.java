package TelveTra;

/**
 * Gives connections for connection infos through factories registered by name, passing its
 * listeners on to the connections it makes.
 */
abstract class ConnectionProviderBase
{
	public abstract void addListener(ResultData listener);

	/**
	 * The connection for the info, made through the factory registered for its kind.
	 */
	public abstract ColumnType getConnection(ConnectionInfo info) throws Exception;

	public abstract void register(String name, ConnectionFactory factory);

	public abstract void close() throws Exception;
}
