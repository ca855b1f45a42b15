/*
 * Implements the zero-argument CURRENT_TIME function. It reads the clock and returns a time-only
 * value when the driver's UseRSBTime setting is true, and otherwise returns a date pinned to year
 * 1, month 1, day 1 that carries the current time.
 */
package TelveTra;

public class CurrentTimeFunction extends BaseFunction {
   public CurrentTimeFunction() {
      super("CURRENT_TIME", 92, 0, 0);
   }

   @Override
   public Object evaluate(ContextHolder context, Object[] args) throws Exception {
      this.checkArgCount(args);
      DateValue date = DateValue.now();
      if (this.evaluateBoolean(context.getDriver(), Expression.UseRSBTime, false)) {
         return TimeValue.of(date.getHour(), date.getMinute(), date.getSecond(), date.getMillisecond());
      } else {
         date = new DateValue(1, 1, 1, date.getHour(), date.getMinute(), date.getSecond(), date.getMillisecond());
         date.setKind(2);
         return date;
      }
   }
}
