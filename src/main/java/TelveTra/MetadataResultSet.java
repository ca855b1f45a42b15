package TelveTra;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A result of DatabaseMetaData read by column name, where a column the driver does not give, or
 * gives as null, reads as the default.
 */
public class MetadataResultSet
{
	private final ResultSet rs;
	private final Set<String> names = new HashSet<String>();

	public MetadataResultSet(ResultSet rs) throws Exception
	{
		this.rs = rs;
		// Column names are upper-cased with Locale.ROOT so lookups ignore case the same way under
		// any default locale.
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++)
			names.add(md.getColumnName(i).toUpperCase(Locale.ROOT));
	}

	public boolean next() throws Exception
	{
		return rs.next();
	}

	public void close() throws Exception
	{
		rs.close();
	}

	public boolean has(String name)
	{
		return names.contains(name.toUpperCase(Locale.ROOT));
	}

	/** The text of the column; the default where it is absent, null or empty. */
	public String getString(String name, String fallback) throws Exception
	{
		// Asking JDBC for a column label the result lacks throws, so an absent column is checked
		// first.
		String value = has(name) ? rs.getString(name) : null;
		// An empty string counts as absent and also gives the fallback.
		return value == null || value.isEmpty() ? fallback : value;
	}

	public String getString(String name) throws Exception
	{
		return getString(name, null);
	}

	public int getInt(String name, int fallback) throws Exception
	{
		if (!has(name))
			return fallback;
		int value = rs.getInt(name);
		// wasNull must follow the getInt of the same column, because a SQL NULL reads as 0, like a
		// stored 0.
		return rs.wasNull() ? fallback : value;
	}

	public int getInt(String name) throws Exception
	{
		return getInt(name, 0);
	}

	/** YES, TRUE, ON or 1 read as true (as JDBC's IS_ columns give them); absent reads as false. */
	public boolean getBoolean(String name) throws Exception
	{
		return StringUtils2.toBoolean(getString(name), false);
	}
}
