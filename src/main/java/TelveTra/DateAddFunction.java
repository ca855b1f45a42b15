/*
 * Implements a DATEADD function that moves a date by a whole number of a named date part. evaluate
 * converts the interval and date arguments, looks up the lowercased part name in a static table of
 * names and abbreviations, and dispatches on the code it finds to the matching DateValue add
 * method. A null interval or date returns null, while a null, unknown or unsupported part raises a
 * FunctionError.
 */
package TelveTra;

import java.util.Hashtable;

public class DateAddFunction extends BaseFunction {

    /**
     * getArgIndexes returns this shared array itself.
     */
    private static final int[] signature = { -99, -99, 93 };

    /**
     * Filled once by the static block and only read afterwards; keys are lowercase and values are
     * the Integer codes that evaluate switches on. Several spellings share a code, for example
     * "year", "yy" and "yyyy" all give 0. Note that "m" means month, "mi" or "n" means minute, and
     * "y" means day of year.
     */
    private static Hashtable datePartCodes = new Hashtable();

    static {
        datePartCodes.put("year", 0);
        datePartCodes.put("yy", 0);
        datePartCodes.put("yyyy", 0);

        datePartCodes.put("quarter", 1);
        datePartCodes.put("qq", 1);
        datePartCodes.put("q", 1);

        datePartCodes.put("month", 2);
        datePartCodes.put("mm", 2);
        datePartCodes.put("m", 2);

        datePartCodes.put("dayofyear", 3);
        datePartCodes.put("dy", 3);
        datePartCodes.put("y", 3);

        datePartCodes.put("day", 4);
        datePartCodes.put("dd", 4);
        datePartCodes.put("d", 4);

        datePartCodes.put("week", 5);
        datePartCodes.put("wk", 5);
        datePartCodes.put("ww", 5);

        datePartCodes.put("weekday", 6);
        datePartCodes.put("dw", 6);

        datePartCodes.put("hour", 7);
        datePartCodes.put("hh", 7);

        datePartCodes.put("minute", 8);
        datePartCodes.put("mi", 8);
        datePartCodes.put("n", 8);

        datePartCodes.put("second", 9);
        datePartCodes.put("ss", 9);
        datePartCodes.put("s", 9);

        datePartCodes.put("millisecond", 10);
        datePartCodes.put("ms", 10);

        datePartCodes.put("microsecond", 11);
        datePartCodes.put("mcs", 11);

        datePartCodes.put("nanosecond", 12);
        datePartCodes.put("ns", 12);
    }

    /**
	 * Constructor for the DateAddFunction object
	 */
	public DateAddFunction() {
		super("DATEADD", 93, 3, 3);
	}


    /**
     * @return the argIndexes
     */
    @Override
    public int[] getArgIndexes() {
        return DateAddFunction.signature;
    }

    /**
     * @param jobContext
     * @param args date part, interval and date
     * @return the shifted date, or null if the interval or the date is null
     * @throws Exception 
     */
    @Override
    public Object evaluate(ContextHolder jobContext, Object[] args) throws Exception {

        this.checkArgCount(args);

        // This check runs before the date part is read, so a null interval or date returns null
        // even when the part name is invalid.
        if (this.isNullValue(args[1]) || this.isNullValue(args[2])) {
            return null;
        }
        String datePartString;
        // Converted with a fallback of 0.
        long interval = this.sharedContext.toLong(args[1], 0L);
        DateValue theDate;
        if (args[2] instanceof DateValue) {
            // Makes a new DateValue from the argument's time and moves that object, not the
            // argument itself.
            theDate = new DateValue(((DateValue) args[2]).getTime());
        }
        else {
            theDate = this.sharedContext.toDateValue(args[2], (DateValue) null);
        }
        if (this.isNullValue(args[0])) {
            throw FunctionError.create("Function",FunctionError.localize("The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted."), new Object[]{this.getName()});
        }
        datePartString = this.sharedContext.toStr(args[0], "");
        // first find the datePart, then use that later to add the  interval

        datePartString = datePartString.toLowerCase();
        
        // Remains -1 for a name not in the table, which leads to the default branch and its error.
        int code = -1;
        if (DateAddFunction.datePartCodes.containsKey(datePartString)) {
            code = ((Integer) datePartCodes.get(datePartString)).intValue();
        }
        switch (code) {
            case 0:
                theDate.addYears((int) interval);
                break;
            case 1:
                // A quarter is three months, so an interval of 2 becomes addMonths(6).
                theDate.addMonths(((int) interval) * 3);
                break;
            case 2:
                theDate.addMonths((int) interval);
                break;
            // Day of year, day and weekday all add plain days in the same way.
            case 3:
                theDate.addDays((int) interval);
                break;
            case 4:
                theDate.addDays((int) interval);
                break;
            case 5:
                // A week is seven days, so an interval of -2 moves back 14 days.
                theDate.addDays(7 * (int) interval);
                break;
            case 6:
                theDate.addDays((int) interval);
                break;
            case 7:
                // For hours, minutes and every part above, the interval is cast to int.
                theDate.addHours((int) interval);
                break;
            case 8:
                theDate.addMinutes((int) interval);
                break;
            case 9:
                // Seconds and milliseconds keep the full long interval.
                theDate.addSeconds(interval);
                break;
            case 10:
                theDate.addMillis(interval);
                break;
            case 11:
                throw FunctionError.create("Function",FunctionError.localize("Microsecond is not yet supported."), new Object[0]);
            case 12:
                throw FunctionError.create("Function",FunctionError.localize("Nanosecond is not yet supported."), new Object[0]);
            default:
                throw FunctionError.create("Function",FunctionError.localize("Invalid date part string [{0}],", new Object[]{datePartString}), new Object[0]);
        }
        return theDate;
    }


}
