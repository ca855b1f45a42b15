package TelveTra;

/**
 * A parsed attribute reference: "prefix:name", with "#n" for the n-th value (from 1) or "#" for
 * the count of values; a name of "*" stands for every attribute (an expression reference).
 */
class ColumnRef
{
	public String prefix;
	public String name;
	public String namespace;
	/**
	 * True whenever "#" appears, even with no number after it.
	 */
	public boolean isIndexed;
	/** The 1-based position, or -1 for the count form "name#". */
	public int index;
	/** Text after "#" that is not a number. */
	public String suffix;
	/**
	 * True for "*" and for "prefix:*".
	 */
	public boolean isExpression;
}
