package TelveTra;

/**
 * The date literal LAST_N_QUARTERS: the count calendar quarters before this one.
 */
class DateLiteralRange24 extends AbstractRangeFunction
{
	public DateLiteralRange24(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "LAST_N_QUARTERS";
	}

	@Override
	public RangeValue getStart()
	{
		// Three months per quarter: count 2 starts six months before this quarter begins.
		return bound(quarterStart().addMonths(-3 * count));
	}

	@Override
	public RangeValue getEnd()
	{
		return bound(quarterStart());
	}
}
