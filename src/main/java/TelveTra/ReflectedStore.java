package TelveTra;

/**
 * A store object of any class that a factory returned, reached through reflection.
 */
class ReflectedStore implements Store
{
	/**
	 * Held as Object because its class need not implement Store.
	 */
	private final Object target;

	ReflectedStore(Object target)
	{
		this.target = target;
	}
}
