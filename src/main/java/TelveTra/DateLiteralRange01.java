package TelveTra;

/**
 * The date literal YESTERDAY: the day before today.
 */
class DateLiteralRange01 extends AbstractRangeFunction
{
	public DateLiteralRange01(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "YESTERDAY";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(today().addDays(-1));
	}

	@Override
	public RangeValue getEnd()
	{
		// Ends where today begins, one day after the start.
		return bound(today());
	}
}
