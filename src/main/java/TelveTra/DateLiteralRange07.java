package TelveTra;

/**
 * The date literal LAST_MONTH: the month before this one.
 */
class DateLiteralRange07 extends AbstractRangeFunction
{
	public DateLiteralRange07(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "LAST_MONTH";
	}

	@Override
	public RangeValue getStart()
	{
		// One month before this month's start, ending where this month begins.
		return bound(monthStart().addMonths(-1));
	}

	@Override
	public RangeValue getEnd()
	{
		return bound(monthStart());
	}
}
