package TelveTra;

/**
 * The clauses in which select-item aliases may be referenced.
 */
public enum ClauseKind
{
	/**
	 * A separate enum from ClauseType; its values are not ClauseType values.
	 */
	GROUPBY, ORDERBY
}
