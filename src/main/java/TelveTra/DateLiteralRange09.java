package TelveTra;

/**
 * The date literal NEXT_MONTH: the month after this one.
 */
class DateLiteralRange09 extends AbstractRangeFunction
{
	public DateLiteralRange09(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "NEXT_MONTH";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(monthStart().addMonths(1));
	}

	@Override
	public RangeValue getEnd()
	{
		// From one to two months after this month's start: next month.
		return bound(monthStart().addMonths(2));
	}
}
