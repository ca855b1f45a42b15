package TelveTra;

/**
 * An object of an object store, by key.
 */
public class StorageObject
{
	/**
	 * Null until setName is called.
	 */
	private String name;

	/**
	 * The object key, decoded.
	 */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
