package TelveTra;

/**
 * A table known by a normalized name, with an id (0 until the table is given one).
 */
class NamedTable
{
	/**
	 * Stays 0 until the table is given one.
	 */
	private final int id;

	private final String name;

	NamedTable(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
}
