package TelveTra;

/**
 * A bucket of an object store, by name.
 */
public class StorageBucket
{
	/**
	 * Null until setName is called.
	 */
	private String name;

	/**
	 * The bucket name as set, not encoded; buildResourcePath encodes it.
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
