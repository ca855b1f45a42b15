package TelveTra;

/**
 * The kind of a literal value in a SQL statement.
 */
public enum ValueType
{
	/**
	 * Value's constructor forces NULL whenever its value is null.
	 */
	NULL,
	STRING,
	NUMBER,
	BOOLEAN,
	DATETIME
}
