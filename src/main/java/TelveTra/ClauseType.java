package TelveTra;

/**
 * The clause of a select that a rewriter is in.
 */
public enum ClauseType
{
	/**
	 * NONE is the state outside rewrite. ClauseRewriter.rewrite never sets FROM.
	 */
	NONE, COLUMNS, FROM, WHERE, GROUPBY, HAVING, ORDERBY
}
