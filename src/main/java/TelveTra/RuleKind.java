package TelveTra;

/**
 * The optimizing rules applied to a resolved query.
 */
public enum RuleKind
{
	/**
	 * RuleBase.matches accepts, for this kind, only a RowFilter marked distinct.
	 */
	RemoveDistinctIfColumnUnique
}
