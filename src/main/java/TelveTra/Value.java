package TelveTra;


/**
 * A value with its kind, as operators take and give it.
 */
public final class Value
{
	private final ValueType type;
	private final Object value;

	public Value(ValueType type, Object value)
	{
		// A null value always gets type NULL, whatever type is passed.
		this.type = value == null ? ValueType.NULL : type;
		this.value = value;
	}

	public ValueType getType()
	{
		return type;
	}

	public Object getValue()
	{
		return value;
	}

	/** The value with its kind told by its Java class. */
	public static Value of(Object value)
	{
		// An existing Value is returned as it is, not wrapped again.
		if (value instanceof Value)
			return (Value) value;
		if (value == null)
			return new Value(ValueType.NULL, null);
		if (value instanceof Number)
			return new Value(ValueType.NUMBER, value);
		if (value instanceof Boolean)
			return new Value(ValueType.BOOLEAN, value);
		if (value instanceof DateValue || value instanceof TimeValue || value instanceof java.util.Date)
			return new Value(ValueType.DATETIME, value);
		// Anything not matched above, characters included, becomes STRING with its object
		// unchanged.
		return new Value(ValueType.STRING, value);
	}
}
