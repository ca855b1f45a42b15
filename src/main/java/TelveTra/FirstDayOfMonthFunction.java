/*
 * Implements FDMONTH. It converts the first argument to a date, using the current date as the
 * fallback, optionally shifts it by a whole number of months given in the second argument, and
 * returns day 1 of the resulting month.
 */
package TelveTra;

public class FirstDayOfMonthFunction extends BaseFunction {
   public FirstDayOfMonthFunction() {
      super("FDMONTH", 91, 1, 2);
   }

   @Override
   public Object evaluate(ContextHolder context, Object[] args) throws Exception {
      this.checkArgCount(args);
      DateValue date = sharedContext.toDate(args[0], DateValue.now());
      if (args.length >= 2) {
         date.addMonths(sharedContext.toInt(args[1], 0));
      }

      return new DateValue(date.getYear(), date.getMonth(), 1);
   }
}
