package TelveTra;

/**
 * The date literal NEXT_WEEK: the week after this one.
 */
class DateLiteralRange06 extends AbstractRangeFunction
{
	public DateLiteralRange06(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "NEXT_WEEK";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(weekStart().addDays(7));
	}

	@Override
	public RangeValue getEnd()
	{
		// From one to two weeks after this week's start.
		return bound(weekStart().addDays(14));
	}
}
