package TelveTra;

/**
 * The date literal LAST_WEEK: the week (Sunday to Saturday) before this one.
 */
class DateLiteralRange04 extends AbstractRangeFunction
{
	public DateLiteralRange04(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "LAST_WEEK";
	}

	@Override
	public RangeValue getStart()
	{
		// Seven days before this week's start; it ends where this week begins.
		return bound(weekStart().addDays(-7));
	}

	@Override
	public RangeValue getEnd()
	{
		return bound(weekStart());
	}
}
