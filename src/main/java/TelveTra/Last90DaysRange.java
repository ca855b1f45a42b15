/*
 * Supplies the LAST_90_DAYS period. The start is midnight 90 days before now, and the end is
 * midnight today. Both pass through the session's date-time converter.
 */
package TelveTra;

/**
 * Rolling range function for the LAST_90_DAYS time period.
 */
class Last90DaysRange extends AbstractRangeFunction {
  public Last90DaysRange(final QueryContext qmContext) {
    super(qmContext);
  }

  @Override
  public String getPeriodName() {
    return "LAST_90_DAYS";
  }

  @Override
  public RangeValue getStartRange() {
    DateTime startDate = new DateTime();
    startDate.addDays(-90);

    // Rebuilding the value from year, month and day drops the time of day.
    startDate = new DateTime(startDate.getYear(), startDate.getMonth(), startDate
        .getDay(), 0, 0, 0);

    return new RangeValue(ValueType.DATETIME, session.getDateTimeConverter().convert(startDate));
  }

  @Override
  public RangeValue getEndRange() {
    DateTime endDate = new DateTime();

    endDate = new DateTime(endDate.getYear(), endDate.getMonth(), endDate.getDay(),
        0, 0, 0);

    return new RangeValue(ValueType.DATETIME, session.getDateTimeConverter().convert(endDate));
  }
}
