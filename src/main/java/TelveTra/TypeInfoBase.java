package TelveTra;

/**
 * The sizes a connection reports for the SQL types (java.sql.Types codes): each type's column
 * size, precision and decimal digits, with the sizes the connection's properties set
 * (BinarySize, MaxBinarySize, NumericSize, BooleanSize, DateSize, TimeSize, TimestampSize,
 * MaxLength; -1 or unset: the type's own).
 */
abstract class TypeInfoBase
{
	/** The sizes of a connection that sets none. */
	protected static TypeInfoBase defaultInstance;

	protected final ConnectionHolder connection;

	protected int binarySize;

	protected int maxBinarySize;

	protected int numericSize;

	protected int booleanSize;

	protected int dateSize;

	protected int timeSize;

	protected int timestampSize;

	private final int maxLength;

	/**
	 * The sizes are read from the connection's properties once, here.
	 */
	protected TypeInfoBase(ConnectionHolder connection)
	{
		this.connection = connection;
		binarySize = size("BinarySize");
		maxBinarySize = size("MaxBinarySize");
		numericSize = size("NumericSize");
		booleanSize = size("BooleanSize");
		dateSize = size("DateSize");
		timeSize = size("TimeSize");
		timestampSize = size("TimestampSize");
		int max = size("MaxLength");
		// A negative MaxLength (unset or -1) means no limit: Integer.MAX_VALUE.
		maxLength = max < 0 ? Integer.MAX_VALUE : max;
	}

	private int size(String property)
	{
		// Without a connection every size is -1, meaning the type's own.
		return connection == null ? -1 : connection.getInt(property, -1);
	}

	/** The longest text a column of the connection holds. */
	protected int getMaxLength()
	{
		return maxLength;
	}

	/** The column size of a type for a size given (-1: unknown); considerLocal caps text at MaxLength. */
	public abstract int getColumnSize(int type, int size, boolean considerLocal);

	protected abstract int getPrecision(int type);

	protected abstract int getDecimalDigits(int type);

	/** The SQL name of a type ("VARCHAR", "INTEGER"...). */
	public String getTypeName(int type)
	{
		try
		{
			return java.sql.JDBCType.valueOf(type).getName();
		}
		catch (IllegalArgumentException e)
		{
			// Codes that JDBCType does not know, -99 among them, are named VARCHAR.
			return "VARCHAR";
		}
	}
}
