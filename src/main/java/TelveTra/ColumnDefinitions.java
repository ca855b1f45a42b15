package TelveTra;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Column definitions for DDL from the columns a table or a result reports, and their SQL.
 */
final class ColumnDefinitions
{
	private ColumnDefinitions()
	{
	}

	/**
	 * The column as DDL declares it: its type name (the JDBC name of its type where it has none),
	 * the length for character and binary types, precision and scale for decimals.
	 */
	public static ColumnDefinition fromColumnInfo(ColumnInfo2 column)
	{
		String type = column.getTypeName();
		if (StringUtils2.isEmpty(type))
		{
			try
			{
				// A type name the column does not report is taken from its java.sql.Types code.
				type = JDBCType.valueOf(column.getDataType()).getName();
			}
			catch (IllegalArgumentException e)
			{
				// A Types code that JDBCType does not know is declared as VARCHAR.
				type = "VARCHAR";
			}
		}
		String length = null;
		String scale = null;
		switch (column.getDataType())
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
			length = column.getLength() > 0 ? Integer.toString(column.getLength()) : null;
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			length = column.getPrecision() > 0 ? Integer.toString(column.getPrecision()) : null;
			// The scale is written only with a precision. Precision 10 and scale 2 give "10" and
			// "2"; precision 0 gives neither.
			scale = length != null ? Integer.toString(column.getScale()) : null;
			break;
		default:
			break;
		}
		ColumnDefinition definition = new ColumnDefinition(column.getName(), type, length, scale);
		// Only 0 (no nulls) makes the column NOT NULL; 2 (unknown) stays nullable.
		definition.nullable = column.getNullability() != 0;
		definition.primaryKey = column.isKey();
		definition.defaultValue = column.getDefaultValue();
		return definition;
	}

	/** "name TYPE[(length[, scale])] [DEFAULT value] [NOT NULL]", the name quoted where it must be. */
	public static String toSql(ColumnDefinition column)
	{
		return BaseDialect.toColumnDefinition(SqlWriter.quoteIdentifier(column.name), column);
	}
}
