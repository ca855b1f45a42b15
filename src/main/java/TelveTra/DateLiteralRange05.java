package TelveTra;

/**
 * The date literal THIS_WEEK: this week, from Sunday.
 */
class DateLiteralRange05 extends AbstractRangeFunction
{
	public DateLiteralRange05(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "THIS_WEEK";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(weekStart());
	}

	@Override
	public RangeValue getEnd()
	{
		// Ends seven days after this week's start, where next week begins.
		return bound(weekStart().addDays(7));
	}
}
