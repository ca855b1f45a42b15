package TelveTra;

/**
 * How much of a statement the source can run: all of it, part of it (the rest runs locally), or
 * none of it.
 */
public enum PushdownStatus
{
	/**
	 * Order matters: PushdownResult.setStatus compares ordinals, so these must stay from most to
	 * least pushed.
	 */
	Complete,
	Partial,
	None
}
