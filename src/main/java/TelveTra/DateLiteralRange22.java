package TelveTra;

/**
 * The date literal LAST_N_MONTHS: the count whole months before this one.
 */
class DateLiteralRange22 extends AbstractRangeFunction
{
	public DateLiteralRange22(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "LAST_N_MONTHS";
	}

	@Override
	public RangeValue getStart()
	{
		// count 3 starts three months before this month's start; this month is left out.
		return bound(monthStart().addMonths(-count));
	}

	@Override
	public RangeValue getEnd()
	{
		return bound(monthStart());
	}
}
