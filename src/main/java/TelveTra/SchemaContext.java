package TelveTra;

/**
 * What every node of a Parquet schema has: its name and its repetition.
 */
abstract class SchemaContext
{
	private final String name;
	private final DictionaryEntry.Repetition repetition;

	/**
	 * Name and repetition are fixed here; no setter changes them.
	 */
	SchemaContext(String name, DictionaryEntry.Repetition repetition)
	{
		this.name = name;
		this.repetition = repetition;
	}

	public String getName()
	{
		return name;
	}

	public DictionaryEntry.Repetition getRepetition()
	{
		return repetition;
	}

	public boolean hasRepetition(DictionaryEntry.Repetition r)
	{
		// Compares with ==, matching only the very same repetition object.
		return repetition == r;
	}
}
