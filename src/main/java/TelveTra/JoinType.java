package TelveTra;

/**
 * How a table reference is joined to the ones before it.
 */
public enum JoinType
{
	INNER("INNER JOIN"), LEFT("LEFT OUTER JOIN"), RIGHT("RIGHT OUTER JOIN"), FULL("FULL OUTER JOIN"),
	CROSS("CROSS JOIN"), NATURAL("NATURAL JOIN"), COMMA(",");

	private final String sql;

	JoinType(String sql)
	{
		this.sql = sql;
	}

	public String toSql()
	{
		// The text used when writing SQL and in join error messages; COMMA is ",".
		return sql;
	}
}
