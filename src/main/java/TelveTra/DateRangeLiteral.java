package TelveTra;

/**
 * A date literal whose bounds are given as start and end values.
 */
abstract class DateRangeLiteral extends AbstractRangeFunction
{
	protected DateRangeLiteral(QueryContext context)
	{
		super(context);
	}

	/**
	 * Subclasses give the bounds; getStart and getEnd return them unchanged.
	 */
	public abstract RangeValue getStartValue();

	public abstract RangeValue getEndValue();

	@Override
	public RangeValue getStart()
	{
		return getStartValue();
	}

	@Override
	public RangeValue getEnd()
	{
		return getEndValue();
	}
}
