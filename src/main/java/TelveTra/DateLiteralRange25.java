package TelveTra;

/**
 * The date literal NEXT_N_QUARTERS: the count calendar quarters after this one.
 */
class DateLiteralRange25 extends AbstractRangeFunction
{
	public DateLiteralRange25(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "NEXT_N_QUARTERS";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(quarterStart().addMonths(3));
	}

	@Override
	public RangeValue getEnd()
	{
		// Starts at next quarter; count 2 ends nine months after this quarter's start.
		return bound(quarterStart().addMonths(3 + 3 * count));
	}
}
