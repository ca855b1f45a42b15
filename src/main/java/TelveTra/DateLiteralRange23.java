package TelveTra;

/**
 * The date literal NEXT_N_MONTHS: the count whole months after this one.
 */
class DateLiteralRange23 extends AbstractRangeFunction
{
	public DateLiteralRange23(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "NEXT_N_MONTHS";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(monthStart().addMonths(1));
	}

	@Override
	public RangeValue getEnd()
	{
		// count 2 covers the months one to three after this month's start.
		return bound(monthStart().addMonths(1 + count));
	}
}
