package TelveTra;

/**
 * CREATE USER name [IDENTIFIED BY 'password'].
 */
public class CreateUserStatement extends TreeNode
{
	private final String user;
	private final LeafNode password;

	public CreateUserStatement(String user, LeafNode password)
	{
		this.user = user;
		this.password = password;
	}

	public String getUser()
	{
		return user;
	}

	/** The password value (a literal or a parameter), or null. */
	public LeafNode getPassword()
	{
		return password;
	}

	@Override
	public String toSql()
	{
		// The password node writes its own SQL; without one no IDENTIFIED BY is written.
		return "CREATE USER " + SqlWriter.quoteIdentifier(user) + (password == null ? "" : " IDENTIFIED BY " + password.toSql());
	}
}
