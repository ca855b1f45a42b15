package TelveTra;

/**
 * The date literal NEXT_N_DAYS: the count days after today.
 */
class DateLiteralRange19 extends AbstractRangeFunction
{
	public DateLiteralRange19(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "NEXT_N_DAYS";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(today().addDays(1));
	}

	@Override
	public RangeValue getEnd()
	{
		// count 3 covers days 1 to 4 after today; count 0 makes start equal end.
		return bound(today().addDays(1 + count));
	}
}
