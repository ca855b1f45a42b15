/*
 * Gives the range of THIS_QUARTER: from quarterStart() to three months later, where the next
 * quarter starts; both values pass through bound.
 */
package TelveTra;

/**
 * The date literal THIS_QUARTER: this calendar quarter.
 */
class DateLiteralRange11 extends AbstractRangeFunction
{
	public DateLiteralRange11(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "THIS_QUARTER";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(quarterStart());
	}

	@Override
	public RangeValue getEnd()
	{
		return bound(quarterStart().addMonths(3));
	}
}
