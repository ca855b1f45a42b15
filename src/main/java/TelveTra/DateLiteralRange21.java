package TelveTra;

/**
 * The date literal NEXT_N_WEEKS: the count whole weeks after this one.
 */
class DateLiteralRange21 extends AbstractRangeFunction
{
	public DateLiteralRange21(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "NEXT_N_WEEKS";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(weekStart().addDays(7));
	}

	@Override
	public RangeValue getEnd()
	{
		// This week is left out: count 2 ends 21 days after this week's start.
		return bound(weekStart().addDays(7 + 7 * count));
	}
}
