package TelveTra;

/**
 * The date literal LAST_QUARTER: the calendar quarter before this one.
 */
class DateLiteralRange10 extends AbstractRangeFunction
{
	public DateLiteralRange10(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "LAST_QUARTER";
	}

	@Override
	public RangeValue getStart()
	{
		// Three months before this quarter's start; it ends where this quarter begins.
		return bound(quarterStart().addMonths(-3));
	}

	@Override
	public RangeValue getEnd()
	{
		return bound(quarterStart());
	}
}
