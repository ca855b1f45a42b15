package TelveTra;

/**
 * The date literal NEXT_QUARTER: the calendar quarter after this one.
 */
class DateLiteralRange12 extends AbstractRangeFunction
{
	public DateLiteralRange12(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "NEXT_QUARTER";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(quarterStart().addMonths(3));
	}

	@Override
	public RangeValue getEnd()
	{
		// From three to six months after this quarter's start.
		return bound(quarterStart().addMonths(6));
	}
}
