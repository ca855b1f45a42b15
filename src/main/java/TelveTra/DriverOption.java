package TelveTra;

/**
 * A JDBC driver known by a subclass: its class name, and how to make a fresh descriptor of it.
 * Its identifier rules start as ColumnFlags' defaults.
 */
abstract class DriverOption extends OptionBase
{
	/**
	 * getFlags returns this same object, so changes made through it last.
	 */
	private final ColumnFlags flags = new ColumnFlags();

	public abstract String getDriverClassName();

	protected abstract OptionBase createDriver();

	@Override
	public String getName()
	{
		// The option is named by its driver class name.
		return getDriverClassName();
	}

	@Override
	public ColumnFlags getFlags()
	{
		return flags;
	}

	@Override
	protected OptionBase copy()
	{
		// A copy is a fresh descriptor from createDriver, not a field-by-field copy of this one.
		return createDriver();
	}
}
