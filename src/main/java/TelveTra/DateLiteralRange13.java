package TelveTra;

/**
 * The date literal LAST_YEAR: the year before this one.
 */
class DateLiteralRange13 extends AbstractRangeFunction
{
	public DateLiteralRange13(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "LAST_YEAR";
	}

	@Override
	public RangeValue getStart()
	{
		// One year before this year's start, ending where this year begins.
		return bound(yearStart().addYears(-1));
	}

	@Override
	public RangeValue getEnd()
	{
		return bound(yearStart());
	}
}
