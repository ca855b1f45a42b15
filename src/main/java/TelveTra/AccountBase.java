package TelveTra;

/**
 * An account of a server's user table: its name, user and password, and the privileges it holds
 * on objects by name.
 */
abstract class AccountBase implements Cloneable
{
	/**
	 * Privileges are granted to this name, not to the user.
	 */
	private final String owner;

	private final String user;

	private final String password;

	protected AccountBase(String owner, String user, String password)
	{
		this.owner = owner;
		this.user = user;
		this.password = password;
	}

	/** The account's name, which owns the privileges granted to it. */
	public String getOwner()
	{
		return owner;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	/** Grants the privileges of a bit mask on an object. */
	public abstract void applyFlags(String object, int flags) throws Exception;

	public abstract void grant(String object, Privilege privilege) throws Exception;

	public abstract boolean hasPrivilege(String object, Privilege privilege) throws Exception;

	/** The names of the objects the account holds privileges on. */
	public abstract String[] getEntryNames();

	/**
	 * Same as applyFlags.
	 */
	public void a(String object, int flags) throws Exception
	{
		applyFlags(object, flags);
	}

	/**
	 * Same as grant.
	 */
	public void a(String object, Privilege privilege) throws Exception
	{
		grant(object, privilege);
	}
}
