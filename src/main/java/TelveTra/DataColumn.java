package TelveTra;

import java.util.EnumSet;

/**
 * A column of a table store and the privileges granted on it, given one at a time or as a mask
 * of the user table's bits (as UserPrivileges reads them).
 */
class DataColumn
{
	/** The privileges of each mask bit, from bit 0 up. */
	private static final Privilege[][] BITS = { { Privilege.Insert_priv }, { Privilege.Update_priv }, { Privilege.Delete_priv },
		{ Privilege.Select_priv, Privilege.Execute_priv }, { Privilege.Show_db_priv, Privilege.Show_view_priv },
		{ Privilege.Create_priv, Privilege.Create_user_priv }, { Privilege.Drop_priv }, { Privilege.Grant_priv } };

	private final String name;

	private final EnumSet<Privilege> granted = EnumSet.noneOf(Privilege.class);

	public DataColumn(String name)
	{
		this.name = name;
	}

	/** Grants the privileges of the bits set in a mask. */
	public void a(int flags)
	{
		// Bits above 7 grant nothing. For example, flags 0x09 grant Insert_priv, Select_priv and
		// Execute_priv.
		for (int bit = 0; bit < BITS.length; bit++)
		{
			if ((flags & (1 << bit)) != 0)
			{
				for (Privilege privilege : BITS[bit])
					a(privilege);
			}
		}
	}

	/** Grants one privilege. */
	public void a(Privilege privilege)
	{
		// Granting a privilege twice has no effect, since the set keeps it once.
		granted.add(privilege);
	}
}
