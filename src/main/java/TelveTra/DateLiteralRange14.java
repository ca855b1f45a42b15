/*
 * Gives the range of THIS_YEAR: from yearStart() to yearStart() plus one year, each value passed
 * through bound before return.
 */
package TelveTra;

/**
 * The date literal THIS_YEAR: this year.
 */
class DateLiteralRange14 extends AbstractRangeFunction
{
	public DateLiteralRange14(QueryContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "THIS_YEAR";
	}

	@Override
	public RangeValue getStart()
	{
		return bound(yearStart());
	}

	@Override
	public RangeValue getEnd()
	{
		return bound(yearStart().addYears(1));
	}
}
