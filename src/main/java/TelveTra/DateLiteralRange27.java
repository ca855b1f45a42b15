package TelveTra;

/**
 * The date literal NEXT_N_YEARS: the count whole years after this one.
 */
class DateLiteralRange27 extends AbstractRangeFunction
{
	public DateLiteralRange27(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "NEXT_N_YEARS";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(yearStart().addYears(1));
	}

	@Override
	public RangeValue getEnd()
	{
		// Starts at next year; count 2 ends three years after this year's start.
		return bound(yearStart().addYears(1 + count));
	}
}
