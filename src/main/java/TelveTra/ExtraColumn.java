package TelveTra;

/**
 * A custom column that an engine option adds to a system table: its values are the property of
 * the same name of each item the table lists.
 */
class ExtraColumn
{
	public final String name;

	ExtraColumn(String name)
	{
		this.name = name;
	}
}
