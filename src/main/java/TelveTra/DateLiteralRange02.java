/*
 * Gives the range of the date literal TODAY: from today() to today() plus one day, each passed
 * through bound.
 */
package TelveTra;

/**
 * The date literal TODAY: today.
 */
class DateLiteralRange02 extends AbstractRangeFunction
{
	public DateLiteralRange02(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "TODAY";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(today());
	}

	@Override
	public RangeValue getEnd()
	{
		return bound(today().addDays(1));
	}
}
