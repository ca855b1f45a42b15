/*
 * Builds a date range whose bounds are both 1 January at 00:00, formatted by the context's date
 * formatter. With Y as the year of a new DateValue(), the start falls in year Y minus count and
 * the end in year Y. For example, a count of 3 spans from year Y-3 to year Y.
 */
package TelveTra;

class LastNYearsRange extends DateRangeLiteral {
	public LastNYearsRange(QueryContext ctx) {
		super(ctx);
	}
	
	@Override
	public String getName() {
		return "LAST_N_YEARS";
	}

	@Override
	public RangeValue getStartValue() {
		DateValue start = new DateValue();
		start.addYears(-1 * count);
		// Only the year survives, so the month, day and time from the shifted date are dropped.
		start = new DateValue(start.getYear(), 1, 1, 0, 0, 0);
		return new RangeValue(ValueType.DATETIME, context.getDateFormatter().format(start));
	}
	
	@Override
	public RangeValue getEndValue() {
		DateValue end = new DateValue();
		end = new DateValue(end.getYear(), 1, 1, 0, 0, 0);
		return new RangeValue(ValueType.DATETIME, context.getDateFormatter().format(end));
	}
}
