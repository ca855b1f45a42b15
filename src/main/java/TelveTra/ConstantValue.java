package TelveTra;

/**
 * The value of an expression that needs no row, with its kind.
 */
public class ConstantValue
{
	private final Object value;

	public ConstantValue(Object value)
	{
		this.value = value;
	}

	/**
	 * Anything that is not null, a boolean, a number or a DateValue counts as a string, whatever
	 * object it is.
	 */
	public ValueType getType()
	{
		if (value == null)
		{
			return ValueType.NULL;
		}
		if (value instanceof Boolean)
		{
			return ValueType.BOOLEAN;
		}
		if (value instanceof Number)
		{
			return ValueType.NUMBER;
		}
		return value instanceof DateValue ? ValueType.DATETIME : ValueType.STRING;
	}

	/** The value as a boolean, or the fallback where it is no boolean. */
	public boolean getBoolean(boolean fallback)
	{
		return value instanceof Boolean ? (Boolean) value : fallback;
	}

	public Object getValue()
	{
		return value;
	}
}
