package TelveTra;

import java.util.EnumMap;

/**
 * The privileges an account holds on one object (a database), by name; a privilege not set is
 * not granted.
 */
abstract class PrivilegeEntry implements Cloneable
{
	private final String name;

	private EnumMap<Privilege, Permission> permissions = new EnumMap<Privilege, Permission>(Privilege.class);

	protected PrivilegeEntry(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setPermission(Privilege privilege, Permission permission)
	{
		permissions.put(privilege, permission);
	}

	public Permission getPermission(Privilege privilege)
	{
		Permission p = permissions.get(privilege);
		return p == null ? Permission.NO : p;
	}

	@Override
	public Object clone()
	{
		try
		{
			PrivilegeEntry copy = (PrivilegeEntry) super.clone();
			copy.permissions = new EnumMap<Privilege, Permission>(permissions);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
