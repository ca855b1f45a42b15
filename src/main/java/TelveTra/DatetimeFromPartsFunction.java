/*
 * Implements a SQL function that builds a DateValue from year, month, day, hour, minute, second
 * and millisecond parts taken from the first seven arguments. evaluate checks the argument count,
 * converts each part to int through the shared context, then range-checks every part. The first
 * bad part raises a FunctionError that names that part.
 */
package TelveTra;

public class DatetimeFromPartsFunction extends BaseFunction
{

    public DatetimeFromPartsFunction()
    {
        super("DATETIMEFROMPARTS", 93, 7, 7);
    }

    @Override
    public Object evaluate(ContextHolder ctx, Object args[])
        throws Exception
    {
        // The count check runs before any of args[0] to args[6] is read.
        checkArgCount(args);

        int year;
        try
        {
            // Each part is converted in its own try so that a failure names that part; the
            // underlying exception is dropped and a FunctionError is thrown instead.
            year = DatetimeFromPartsFunction.sharedContext.toInt(args[0], 0);
        } catch (Exception e) {
            throw FunctionError.create("Function",
                FunctionError.message("Year is not a valid value."), new Object[0]);
        }

        int month;
        try {
            month = DatetimeFromPartsFunction.sharedContext.toInt(args[1], 0);
        } catch (Exception e) {
            throw FunctionError.create("Function",
                FunctionError.message("Month is not a valid value."), new Object[0]);
        }

        int day;
        try {
            day = DatetimeFromPartsFunction.sharedContext.toInt(args[2], 0);
        } catch (Exception e) {
            throw FunctionError.create("Function",
                FunctionError.message("Day is not a valid value."), new Object[0]);
        }

        int hour;
        try {
            hour = DatetimeFromPartsFunction.sharedContext.toInt(args[3], 0);
        } catch (Exception e) {
            throw FunctionError.create("Function",
                FunctionError.message("Hour is not a valid value."), new Object[0]);
        }

        int minutes;
        try {
            minutes = DatetimeFromPartsFunction.sharedContext.toInt(args[4], 0);
        } catch (Exception e) {
            throw FunctionError.create("Function",
                FunctionError.message("Minutes is not a valid value."), new Object[0]);
        }

        int seconds;
        try {
            seconds = DatetimeFromPartsFunction.sharedContext.toInt(args[5], 0);
        } catch (Exception e) {
            throw FunctionError.create("Function",
                FunctionError.message("Seconds is not a valid value."), new Object[0]);
        }

        int milliseconds;
        try {
            milliseconds = DatetimeFromPartsFunction.sharedContext.toInt(args[6], 0);
        } catch (Exception e) {
            throw FunctionError.create("Function",
                FunctionError.message("Milliseconds are not a valid value."), new Object[0]);
        }

        // Range checks start only after all seven conversions succeed, so month 13 together with
        // an unconvertible hour reports the hour. Year has only a lower bound: 0 passes and -1
        // fails. Month 0 or 13 fails, while 1 and 12 pass.
        if (year < 0)
            throw FunctionError.create("Function", FunctionError.message("Year is not a valid value."), new Object[0]);

        if (month < 1 || month > 12)
            throw FunctionError.create("Function", FunctionError.message("Month is not a valid value."), new Object[0]);

        if (day < 1 || day > 31)
            throw FunctionError.create("Function", FunctionError.message("Day is not a valid value."), new Object[0]);

        if (hour < 0 || hour > 23)
            throw FunctionError.create("Function", FunctionError.message("Hour is not a valid value."), new Object[0]);

        if (minutes < 0 || minutes > 59)
            throw FunctionError.create("Function", FunctionError.message("Minutes is not a valid value."), new Object[0]);

        if (seconds < 0 || seconds > 59)
            throw FunctionError.create("Function", FunctionError.message("Seconds is not a valid value."), new Object[0]);

        // Milliseconds must lie in 0..999, so 1000 is rejected rather than carried over into
        // seconds.
        if (milliseconds < 0 || milliseconds > 999)
            throw FunctionError.create("Function", FunctionError.message("Milliseconds are not a valid value."), new Object[0]);

        return new DateValue(year, month, day, hour, minutes,
                seconds, milliseconds);
    }
}
