package TelveTra;

/**
 * A value a function context offers (the current catalog or schema).
 */
interface ValueBuilder
{
	/** The value, or null when there is none. */
	Object getValue();
}
