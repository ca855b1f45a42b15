package TelveTra;

/**
 * A class found by name by a Resolver.
 */
class ResolvedItem
{
	/**
	 * Starts null; a raw Class, so callers cast what they get from it.
	 */
	public Class type;
}
