/*
 * Range function LAST_N_DAYS whose two bounds are both midnights, converted to DATETIME through
 * the context's converter.
 */
package TelveTra;

class LastNDaysRange extends AbstractRangeFunction
{
    public LastNDaysRange(QueryContext queryContext)
    {
        super(queryContext);
    }

    @Override
    public String getName()
    {
        return "LAST_N_DAYS";
    }

    @Override
    public RangeValue getStart()
    {
        DateValue date = new DateValue();

        date.addDays(-1 * count);

        // Rebuilding from year, month and day drops the time of day; e.g. count 7 from day 10
        // gives day 3 at 00:00:00, and the end is day 10 at 00:00:00.
        date = new DateValue(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);

        return new RangeValue(ValueType.DATETIME, context.getConverter().convert(date));
    }

    @Override
    public RangeValue getEnd()
    {
        DateValue date = new DateValue();

        date = new DateValue(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);

        return new RangeValue(ValueType.DATETIME, context.getConverter().convert(date));
    }
}
