package TelveTra;

/**
 * The resolving steps a parsed query goes through, in order.
 */
public enum ResolveStep
{
	/**
	 * Reordering these constants changes their ordinal() and compareTo results.
	 */
	ResolveTableAlias, Distinct
}
