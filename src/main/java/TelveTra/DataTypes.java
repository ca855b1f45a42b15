package TelveTra;

import java.sql.JDBCType;

/**
 * What result sets ask of SQL types and table names: the JDBC name of a java.sql.Types code, and
 * whether a table is one of the driver's system tables (sys_tables, sys_schemas...), whose
 * columns keep their own names.
 */
final class DataTypes
{
	private DataTypes()
	{
	}

	/** The JDBC name of a java.sql.Types code ("INTEGER", "VARCHAR"); the number for an unknown code. */
	static String getTypeName(int jdbcType)
	{
		try
		{
			// An unknown code throws IllegalArgumentException, caught below. For example, 4 gives
			// "INTEGER", and 12345 gives "12345".
			return JDBCType.valueOf(jdbcType).getName();
		}
		catch (IllegalArgumentException e)
		{
			return String.valueOf(jdbcType);
		}
	}

	/** Whether a table name (possibly qualified or quoted) names a system table: sys_... or information_schema. */
	static boolean isSystemTable(String tableName)
	{
		if (StringUtils2.isEmpty(tableName))
		{
			return false;
		}
		// Quoting is removed first: "[dbo].[sys_tables]" becomes "dbo.sys_tables", whose last part
		// starts with sys_.
		String name = tableName.replace("[", "").replace("]", "").replace("\"", "").replace("`", "").toLowerCase();
		String last = name.substring(name.lastIndexOf('.') + 1);
		// information_schema counts only as the leading part: "information_schema.columns"
		// matches, "db.information_schema.columns" does not.
		return last.startsWith("sys_") || name.startsWith("information_schema.");
	}
}
