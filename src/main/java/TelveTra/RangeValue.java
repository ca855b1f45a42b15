package TelveTra;

/**
 * A value with its type, and the name it is bound by (a parameter, or a bound of a date range).
 */
public class RangeValue
{
	private final String name;
	private final ValueType type;
	private final Object value;

	public RangeValue(ValueType type, Object value)
	{
		this(null, type, value);
	}

	/** A named value not yet bound. */
	public RangeValue(String name)
	{
		// A value with no type and no value; toString gives the name.
		this(name, null, null);
	}

	public RangeValue(String name, ValueType type, Object value)
	{
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public ValueType getType()
	{
		return type;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		// A named value prints its name. An unnamed one prints its value, or "null" when the value
		// is null.
		return name != null ? name : String.valueOf(value);
	}
}
