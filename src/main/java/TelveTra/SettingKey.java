package TelveTra;

/**
 * The name of a setting in a Settings table; keys with the same name are equal.
 */
final class SettingKey
{
	private final String name;

	public SettingKey(String name)
	{
		this.name = name;
	}

	@Override
	public boolean equals(Object other)
	{
		// Names compare case-sensitively, and hashCode reads the name, so a key needs one.
		return other instanceof SettingKey && ((SettingKey) other).name.equals(name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
