package TelveTra;

import java.sql.SQLException;

/**
 * Makes the errors of the server base and the expression parser, and turns any error into the
 * SQLException a JDBC program receives.
 */
public final class ErrorFactory
{
	private ErrorFactory()
	{
	}

	public static String format(String pattern, Object[] args)
	{
		return ErrorMessages2.format(pattern, args);
	}

	public static CastException create(String code, String pattern, Object[] args)
	{
		return new CastException(code, format(pattern, args));
	}

	/** The error as a SQLException, with the SQL state and vendor code where it carries them. */
	public static SQLException toSqlException(Exception error)
	{
		// Already a SQLException: returned unchanged.
		if (error instanceof SQLException)
		{
			return (SQLException) error;
		}
		if (error instanceof BaseSqlException)
		{
			// Carries its own SQL state and vendor code.
			return ((BaseSqlException) error).toSqlException();
		}
		// Any other error: its message, with the error kept as cause.
		return new SQLException(StringUtils2.errorMessage(error), error);
	}
}
