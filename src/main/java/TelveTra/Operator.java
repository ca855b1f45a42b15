package TelveTra;

/**
 * The operators of a comparison.
 */
public enum Operator
{
	/**
	 * Each constant carries its SQL spelling, and the two-word ones keep one space, as NOT_BETWEEN
	 * gives NOT BETWEEN.
	 */
	EQ("="), NE("<>"), LT("<"), LE("<="), GT(">"), GE(">="), LIKE("LIKE"), NOT_LIKE("NOT LIKE"),
	IN("IN"), NOT_IN("NOT IN"), BETWEEN("BETWEEN"), NOT_BETWEEN("NOT BETWEEN"), IS_NULL("IS NULL"),
	IS_NOT_NULL("IS NOT NULL");

	private final String sql;

	Operator(String sql)
	{
		this.sql = sql;
	}

	public String toSql()
	{
		return sql;
	}

	/** True for the operators that take no right operand. */
	public boolean isUnary()
	{
		return this == IS_NULL || this == IS_NOT_NULL;
	}
}
