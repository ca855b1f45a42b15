package TelveTra;

/**
 * One attribute of a parsed XML element: its qualified name (with any prefix) and its decoded
 * value.
 */
class Attribute
{
	public String name;
	public String value;

	/**
	 * Both fields are public, and the getters return them as they stand.
	 */
	public Attribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
