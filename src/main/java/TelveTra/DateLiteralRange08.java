/*
 * Gives the range of THIS_MONTH: from monthStart() to monthStart() plus one month, each value
 * passed through bound before return.
 */
package TelveTra;

/**
 * The date literal THIS_MONTH: this month.
 */
class DateLiteralRange08 extends AbstractRangeFunction
{
	public DateLiteralRange08(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "THIS_MONTH";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(monthStart());
	}

	@Override
	public RangeValue getEnd()
	{
		return bound(monthStart().addMonths(1));
	}
}
