package TelveTra;

/**
 * The privileges entry of a user by name alone, with no owner.
 */
class UserName extends PrivilegeEntry
{
	UserName(String name)
	{
		// Only the name is passed; no owner is set.
		super(name);
	}
}
