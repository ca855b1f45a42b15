package TelveTra;

/**
 * The date literal NEXT_YEAR: the year after this one.
 */
class DateLiteralRange15 extends AbstractRangeFunction
{
	public DateLiteralRange15(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "NEXT_YEAR";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(yearStart().addYears(1));
	}

	@Override
	public RangeValue getEnd()
	{
		// From one to two years after this year's start.
		return bound(yearStart().addYears(2));
	}
}
