package TelveTra;

/**
 * The command a plan serves: the SQL text a statement ran.
 */
public class CommandInfo
{
	private final String sql;

	public CommandInfo(String sql)
	{
		// Kept as given; a null text is not rejected.
		this.sql = sql;
	}

	public String getSql()
	{
		return sql;
	}
}
