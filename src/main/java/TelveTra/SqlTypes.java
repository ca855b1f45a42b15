package TelveTra;

import java.sql.JDBCType;

/**
 * The names of the java.sql.Types codes, as error messages show them.
 */
final class SqlTypes
{
	private SqlTypes()
	{
	}

	/** The JDBC name of a type (INTEGER, VARCHAR...), or "UNKNOWN(code)" for a code JDBC does not define. */
	public static String nameOf(int type)
	{
		try
		{
			return JDBCType.valueOf(type).getName();
		}
		catch (IllegalArgumentException e)
		{
			// -99, for one, gives UNKNOWN(-99).
			return "UNKNOWN(" + type + ")";
		}
	}
}
