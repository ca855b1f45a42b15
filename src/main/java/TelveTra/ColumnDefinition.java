package TelveTra;

/**
 * A column as DDL declares it: name, type name, length and scale as written (null when not
 * given), default, nullability and key constraints.
 */
public class ColumnDefinition
{
	public String name;
	public String dataType;
	public String length;
	public String scale;
	public String defaultValue;
	/**
	 * True unless the DDL says NOT NULL.
	 */
	public boolean nullable = true;
	public boolean primaryKey;
	public boolean unique;

	public ColumnDefinition(String name, String dataType, String length, String scale)
	{
		this.name = name;
		this.dataType = dataType;
		this.length = length;
		this.scale = scale;
	}

	/** The column of a parsed CREATE TABLE; a size or scale below 0 was not given. */
	public static ColumnDefinition of(CreateTableStatement.Column column)
	{
		// A size or scale of -1 becomes null, meaning not written; a size of 10 becomes "10".
		ColumnDefinition definition = new ColumnDefinition(column.name, column.typeName,
			column.size >= 0 ? Integer.toString(column.size) : null, column.scale >= 0 ? Integer.toString(column.scale) : null);
		definition.nullable = column.nullable;
		definition.primaryKey = column.primaryKey;
		return definition;
	}
}
