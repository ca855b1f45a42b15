package TelveTra;

/**
 * The date literal TOMORROW: the day after today.
 */
class DateLiteralRange03 extends AbstractRangeFunction
{
	public DateLiteralRange03(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "TOMORROW";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(today().addDays(1));
	}

	@Override
	public RangeValue getEnd()
	{
		// Ends where the day after tomorrow begins, one day after the start.
		return bound(today().addDays(2));
	}
}
