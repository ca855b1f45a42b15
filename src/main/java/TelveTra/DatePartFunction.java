/*
 * Implements DatePart, which returns one component of a date-time as a string. It parses the
 * date-time text into a DateValue and maps the part name through the static DATE_PART_CODES alias
 * table to a code from 0 to 13. It then switches on that code to build the result. A wrong
 * argument count, an empty part name or unparsable date text raise formatted errors. Unknown names
 * raise EvaluationException, and tzoffset is rejected.
 */
package TelveTra;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * Gets the specified part of a date
 *
 * <p>
 * DatePart(String part, String dateTime)
 * returns String
 */
public class DatePartFunction extends ArgumentsCommand implements
    ScalarFunction {

  @Override
  public String buildCommand(final String[] args) throws ProcessingException {

    DateValue argDate = null;

    if (args.length != 2) {
      throw FunctionMessages.formatError(
          StringUtils2.nameOf(this),
          "Two parameters are required.");
    }

    if (args[0] == null || args[0].length() <= 0) {
      throw FunctionMessages.formatError(
          StringUtils2.nameOf(this),
          "The date part cannot be null.");
    }

    // argDatePart holds the second argument, the date-time text; the part name stays in args[0].
    final String argDatePart = args[1];

    try {
      argDate = DateValue.parse(argDatePart);
    } catch (final Exception ex) {
      throw FunctionMessages.formatError(StringUtils2.nameOf(this),
          "Invalid date-time string.");
    }

    int datePartCode = -1;

    // The name is lowercased before lookup, so "YY" and "yy" both select 0. A name not in the
    // table leaves -1, which falls to the default branch.
    if (DATE_PART_CODES.containsKey(args[0].toLowerCase())) {
      datePartCode = (Integer) DATE_PART_CODES.get(args[0].toLowerCase());
    }

    switch (datePartCode) {
      case 0: // year
        return "" + argDate.getYear();
      case 1: // quarter
        // With a 1-based month, August (8) gives (8 - 1) / 3 + 1 = 3.
        return "" + ((argDate.getMonth() - 1) / 3 + 1);
      case 2: // month
        return argDate.format("MMMM");
      case 3: // dayofyear
        return "" + argDate.getDayOfYear();
      case 4: // day
        return "" + argDate.getDay();
      case 5: // week
        // Week numbers come from a Calendar in the default locale and time zone with Sunday forced
        // as the first day. The week number therefore still depends on that locale's
        // minimal-days-in-first-week setting.
        final Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.setTime(argDate.toDate());

        return "" + cal.get(Calendar.WEEK_OF_YEAR);
      case 6: // weekday
        return argDate.format("dddd");
      case 7: // hour
        return "" + argDate.getHour();
      case 8: // minute
        return "" + argDate.getMinute();
      case 9: // second
        return "" + argDate.getSecond();
      case 10: // millisecond
        return "" + argDate.getMillisecond();
      case 11: // microseconds
        return argDate.format("ffffff");
      case 12:// nanoseconds
        return argDate.format("fffffff00");
      case 13: // tzoffset
        // TODO Add support for the tzoffset.
        throw FunctionMessages.formatError(
            StringUtils2.nameOf(this),
            "TZoffset is not yet supported.");
      // Only names missing from DATE_PART_CODES reach here. Unlike the argument errors, this one
      // is an EvaluationException.
      default:
        throw new EvaluationException(FunctionMessages
            .format("Invalid date-part string."));
    }
  }

  /**
   * Several aliases share a code; for example "year", "yy" and "yyyy" all map to 0. Note that "m"
   * means month, "mi" and "n" mean minute, and "y" means dayofyear. Keys must be lowercase because
   * the lookup lowercases its input.
   */
  private static Hashtable DATE_PART_CODES = new Hashtable();

  static {
    DATE_PART_CODES.put("year", 0);
    DATE_PART_CODES.put("yy", 0);
    DATE_PART_CODES.put("yyyy", 0);

    DATE_PART_CODES.put("quarter", 1);
    DATE_PART_CODES.put("qq", 1);
    DATE_PART_CODES.put("q", 1);

    DATE_PART_CODES.put("month", 2);
    DATE_PART_CODES.put("mm", 2);
    DATE_PART_CODES.put("m", 2);

    DATE_PART_CODES.put("dayofyear", 3);
    DATE_PART_CODES.put("dy", 3);
    DATE_PART_CODES.put("y", 3);

    DATE_PART_CODES.put("day", 4);
    DATE_PART_CODES.put("dd", 4);
    DATE_PART_CODES.put("d", 4);

    DATE_PART_CODES.put("week", 5);
    DATE_PART_CODES.put("wk", 5);
    DATE_PART_CODES.put("ww", 5);

    DATE_PART_CODES.put("weekday", 6);
    DATE_PART_CODES.put("dw", 6);

    DATE_PART_CODES.put("hour", 7);
    DATE_PART_CODES.put("hh", 7);

    DATE_PART_CODES.put("minute", 8);
    DATE_PART_CODES.put("mi", 8);
    DATE_PART_CODES.put("n", 8);

    DATE_PART_CODES.put("second", 9);
    DATE_PART_CODES.put("ss", 9);
    DATE_PART_CODES.put("s", 9);

    DATE_PART_CODES.put("millisecond", 10);
    DATE_PART_CODES.put("ms", 10);

    DATE_PART_CODES.put("microsecond", 11);
    DATE_PART_CODES.put("mcs", 11);

    DATE_PART_CODES.put("nanosecond", 12);
    DATE_PART_CODES.put("ns", 12);

    DATE_PART_CODES.put("tzoffset", 13);
    DATE_PART_CODES.put("tz", 13);

  }
}
