package TelveTra;

/**
 * The date literal LAST_N_WEEKS: the count whole weeks before this one.
 */
class DateLiteralRange20 extends AbstractRangeFunction
{
	public DateLiteralRange20(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "LAST_N_WEEKS";
	}

	@Override
	public RangeValue getStart()
	{
		// count 2 starts 14 days before this week's start; this week is left out.
		return bound(weekStart().addDays(-7 * count));
	}

	@Override
	public RangeValue getEnd()
	{
		return bound(weekStart());
	}
}
