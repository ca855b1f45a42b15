/*
 * Parses a date string, using the first parameter as the format when one is given, and returns the
 * English name of its weekday. Any failure comes back as a ProcessingException carrying the
 * cause's message.
 */
package TelveTra;

public class DayOfWeekFunction extends ScalarFunctionBase implements ScalarFunction  {
    @Override
    public String evaluate(String value, String[] params) throws ProcessingException {
        try {
            String format = null;
            int day;
            if ((params != null) && (params.length > 0)) {
                format = params[0];
            }

            // With no params, or an empty array, the format stays null for parseDate.
            DateValue date = StringUtils2.parseDate(value, DateValue.defaultTimeZone(), format);
            day = date.getDayOfWeek();

            // Shifts the number so that 1 maps to Monday. For example, 1 becomes 0 (Monday), 0
            // becomes -1 and then 6 (Sunday), and 7 becomes 6 (Sunday).
            day--;

            if (day < 0) {
                day = 6;
            }

            switch (day) {
                case 0:
                    return "Monday";

                case 1:
                    return "Tuesday";

                case 2:
                    return "Wednesday";

                case 3:
                    return "Thursday";

                case 4:
                    return "Friday";

                case 5:
                    return "Saturday";

                case 6:
                    return "Sunday";
            }

            // Reached only when the shifted number is above 6, such as an input of 8.
            throw new ProcessingException(StringUtils2.nameOf(this), "Unknown day of week.");
       } catch (Exception ex) {
           // This catch also catches the "Unknown day of week." exception thrown above and
           // rethrows its message in a new ProcessingException.
           String msg = StringUtils2.getMessage(ex);
           throw new ProcessingException(StringUtils2.nameOf(this), msg);
       }
    }
}
