/*
 * Adapter binding one fixed JDBC driver class name, plus a check that matches strings containing
 * alloydb in any letter case.
 */
package TelveTra;

import java.util.HashMap;

public class AlloyDbDriver extends JdbcDriverAdapter
{
	public AlloyDbDriver(ConnectionMetadata metadata)
	{
		super(metadata);
	}

	@Override
	protected OptionBase loadDriver(String url, String user, HashMap<String, String> properties) throws Exception
	{
		// The url, user and properties are not consulted; only the fixed class name decides what
		// is loaded.
		return OptionBase.forClassName("cdata.jdbc.alloydb.AlloyDBDriver");
	}

	@Override
	public String getDriverClassName()
	{
		return "cdata.jdbc.alloydb.AlloyDBDriver";
	}

	/**
	 * Null or empty input returns false; for example jdbc:AlloyDB:x returns true.
	 */
	public static boolean isAlloyDbDriver(final String s) {
		return !StringUtils2.isNullOrEmpty(s) && (StringUtils2.containsIgnoreCase(s, "alloydb") || StringUtils2.containsIgnoreCase(s, "cdata.jdbc.alloydb.AlloyDBDriver"));
	}

}
