/*
 * Computes the last day of the month that lies a given number of months after a start date and
 * returns it as yyyy-MM-dd. It takes one argument, the start date, or two, adding an integer month
 * offset.
 */
package TelveTra;

public class EndOfMonthFunction extends ArgumentsCommand implements ScalarFunction {

    @Override
    public String buildCommand(String[] arguments)
            throws ProcessingException {
        if (arguments.length < 1) {
            throw FunctionMessages.formatError(StringUtils2.nameOf(this), "At least one parameter is required.");
        }
        if (arguments.length > 2) {
            throw FunctionMessages.formatError(StringUtils2.nameOf(this), "You must set two parameters.");
        }
        String dateStr = arguments[0];
        String monthToAdd = "";
        if (arguments.length > 1) {
            monthToAdd = arguments[1];
        }
        // A null or empty start date gets the same error as one that does not parse.
        if (dateStr != null && dateStr.length() > 0) {
            DateValue date = null;
            try {
                date = DateValue.parse(dateStr);
            } catch (Exception e) {
                throw FunctionMessages.formatError(StringUtils2.nameOf(this), "The value for start_date is not a valid date.");
            }
            int monthPlusOne = 0;
            try {
                // An empty offset counts as zero; a negative one moves backwards.
                if (monthToAdd != null && monthToAdd.length() > 0) {
                    monthPlusOne = Integer.parseInt(monthToAdd);
                }
            } catch (Exception e) {
                throw FunctionMessages.formatError(StringUtils2.nameOf(this), "The value for month_to_add must be an integer.");
            }
            // Moves to the month after the target, sets day 1, then steps back one day, which
            // lands on the target month's last day whatever its length. Example: a January start
            // with offset 1 adds two months to reach March, day 1 of March minus one day gives the
            // last day of February.
            date.addMonths(1 + monthPlusOne);
            date = new DateValue(date.getYear(), date.getMonth(), 1);
            date.addDays(-1);
            return date.format("yyyy-MM-dd");
        } else {
            throw FunctionMessages.formatError(StringUtils2.nameOf(this), "The value for start_date is not a valid date.");
        }
    }

}
