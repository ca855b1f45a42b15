package TelveTra;

/**
 * A date literal (TODAY, LAST_N_DAYS, ...) that stands for a range of date-times from its start
 * (included) to its end (excluded), written as the query context writes dates. The literals with
 * N take their count from setAmount (1 when none is given).
 *
 * A subclass overrides one member of each pair: getName or getPeriodName, getStart or
 * getStartRange, getEnd or getEndRange.
 */
abstract class AbstractRangeFunction
{
	/**
	 * context and session are the same object.
	 */
	protected final QueryContext context;
	protected final QueryContext session;
	protected int count = 1;

	/**
	 * The N count starts at 1 until setAmount changes it.
	 */
	protected AbstractRangeFunction(QueryContext context)
	{
		this.context = context;
		this.session = context;
	}

	/** The literal's name without the L_ prefix. */
	public String getName()
	{
		// Each pair calls its partner, so a subclass that overrides neither member recurses until
		// the stack overflows.
		return getPeriodName();
	}

	public String getPeriodName()
	{
		return getName();
	}

	public RangeValue getStart()
	{
		return getStartRange();
	}

	public RangeValue getStartRange()
	{
		return getStart();
	}

	public RangeValue getEnd()
	{
		return getEndRange();
	}

	public RangeValue getEndRange()
	{
		return getEnd();
	}

	/** The N of the literals that take one. */
	public void setAmount(int amount)
	{
		this.count = amount;
	}

	public int getAmount()
	{
		return count;
	}

	/** A bound of the range as the query context writes it. */
	protected RangeValue bound(DateValue date)
	{
		// Bounds go through the context's converter, so they come out in the context's date form.
		return new RangeValue(ValueType.DATETIME, context.getConverter().convert(date));
	}

	/** Today at midnight. */
	protected static DateValue today()
	{
		DateValue now = new DateValue();
		// Keeps only the date and sets the time to 00:00:00.
		return new DateValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
	}

	/** Midnight of the Sunday that starts this week. */
	protected static DateValue weekStart()
	{
		DateValue day = today();
		// Steps back by the day-of-week number to reach the Sunday that starts this week.
		return day.addDays(-day.getDayOfWeek());
	}

	protected static DateValue monthStart()
	{
		DateValue now = new DateValue();
		return new DateValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
	}

	protected static DateValue quarterStart()
	{
		DateValue now = new DateValue();
		// Maps the month to the first month of its quarter: 8 gives 7/3*3+1 = 7, and 12 gives 10.
		return new DateValue(now.getYear(), (now.getMonth() - 1) / 3 * 3 + 1, 1, 0, 0, 0);
	}

	protected static DateValue yearStart()
	{
		return new DateValue(new DateValue().getYear(), 1, 1, 0, 0, 0);
	}
}
