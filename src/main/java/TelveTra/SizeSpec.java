package TelveTra;

/**
 * Precision and scale of a decimal column.
 */
public class SizeSpec
{
	/**
	 * Both values are kept as given, and neither is range-checked here.
	 */
	private final int precision;
	private final int scale;

	public SizeSpec(int precision, int scale)
	{
		this.precision = precision;
		this.scale = scale;
	}

	public int getPrecision()
	{
		return precision;
	}

	public int getScale()
	{
		return scale;
	}
}
