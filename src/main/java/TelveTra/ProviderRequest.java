package TelveTra;

/**
 * A request to a storage provider's service, as ConnectionSettings readies one: the settings it
 * reads from the operation's input (InputConfig.configure). Once configured it holds the settings
 * it was given.
 */
abstract class ProviderRequest
{
	private final String[] inputs;

	/**
	 * Starts as an empty record, so getSettings gives a record even before the request is
	 * configured.
	 */
	private TelveTra.Record settings = new TelveTra.Record();

	protected ProviderRequest(String... inputs)
	{
		this.inputs = inputs;
	}

	/** The names of the operation inputs the request reads into its settings. */
	public String[] getInputs()
	{
		// A copy, so a caller changing the array can't change the names the request reads.
		return inputs.clone();
	}

	public TelveTra.Record getSettings()
	{
		return settings;
	}

	void setSettings(TelveTra.Record settings)
	{
		// Keeps the record it is given, not a copy of it.
		this.settings = settings;
	}
}
