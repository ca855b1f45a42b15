/*
 * Gives the range of NEXT_90_DAYS, which starts the day after today.
 */
package TelveTra;

/**
 * The date literal NEXT_90_DAYS: the 90 days after today.
 */
class DateLiteralRange17 extends AbstractRangeFunction
{
	public DateLiteralRange17(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "NEXT_90_DAYS";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(today().addDays(1));
	}

	@Override
	public RangeValue getEnd()
	{
		// Day one is today plus 1, so ninety days on, the end is today plus 91.
		return bound(today().addDays(91));
	}
}
