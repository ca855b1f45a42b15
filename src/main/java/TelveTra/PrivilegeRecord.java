package TelveTra;

/**
 * The privileges an account (its owner) was granted on an object.
 */
class PrivilegeRecord extends PrivilegeEntry
{
	private final String owner;

	PrivilegeRecord(String owner, String name)
	{
		super(name);
		this.owner = owner;
	}
}
