package TelveTra;

/**
 * A named value a statement is run with (an @name of the query), as a result set describes it:
 * its name and SQL type (java.sql.Types).
 */
class Variable
{
	private final String name;

	private final int type;

	/**
	 * Both values are fixed at construction; type is a java.sql.Types constant.
	 */
	Variable(String name, int type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}
}
