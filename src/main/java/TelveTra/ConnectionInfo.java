package TelveTra;

/**
 * Where a connection goes (URL, user, password), and the connection the caller already holds
 * for it, if any.
 */
abstract class ConnectionInfo
{
	private final String url;
	private final String user;
	private final String password;
	/**
	 * Not final, unlike the rest: it stays null until setConnection hands over a connection the
	 * caller already holds for this target.
	 */
	private ColumnType connection;

	protected ConnectionInfo(String url, String user, String password)
	{
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getUrl()
	{
		return url;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public ColumnType getConnection()
	{
		return connection;
	}

	public void setConnection(ColumnType connection)
	{
		this.connection = connection;
	}
}
