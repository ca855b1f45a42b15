package TelveTra;

/**
 * The settings a Settings builder made, read only.
 */
final class ImmutableSettings
{
	private final Settings settings;

	/**
	 * The builder's settings are kept as given; this class adds no setters.
	 */
	public ImmutableSettings(Settings settings)
	{
		this.settings = settings;
	}

}
