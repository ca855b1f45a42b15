package TelveTra;

/**
 * A value source whose value is given when it is made; it is ready once it holds a value.
 */
final class FixedValueSource implements ValueSource
{
	private final Object value;

	FixedValueSource(Object value)
	{
		this.value = value;
	}

	@Override
	public boolean isReady()
	{
		// A null value is never ready, and the value never changes.
		return value != null;
	}

	@Override
	public Object getValue()
	{
		return value;
	}
}
