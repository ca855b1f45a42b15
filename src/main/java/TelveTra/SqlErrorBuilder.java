package TelveTra;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

/**
 * A connection error that becomes the SQLException a JDBC program receives. With the properties
 * that failed (name to ClientInfoStatus) it is a client-info error (SQL state HY092, an unknown
 * option); without them a general one (HY000).
 */
public class SqlErrorBuilder extends BaseSqlException
{
	private final Hashtable failedProperties;

	public SqlErrorBuilder(String module, String message, Hashtable failedProperties, Throwable cause)
	{
		// An empty table counts as no failed properties, the same test toSqlException uses, so the
		// SQL state always matches the exception type built.
		super(0, failedProperties == null || failedProperties.isEmpty() ? "HY000" : "HY092", message, module, cause);
		this.failedProperties = failedProperties;
	}

	public SQLException build()
	{
		return toSqlException();
	}

	@Override
	@SuppressWarnings("unchecked")
	public SQLException toSqlException()
	{
		if (failedProperties != null && !failedProperties.isEmpty())
		{
			// The raw table is cast without checking its entries, so an entry that is not String
			// to ClientInfoStatus fails only when a caller reads it.
			return new SQLClientInfoException(getMessage(), sqlState, errorCode, (Map<String, ClientInfoStatus>) failedProperties, getCause());
		}
		return new SQLException(getMessage(), sqlState, errorCode, getCause());
	}
}
