/*
 * Formats the first argument with a format string. Strings that parse as dates and DateValue
 * instances go through DateValue.format, and numbers and other strings go through DecimalFormat.
 * With three arguments, the middle one is the date pattern used to parse string input. A null
 * value gives null, and a value that cannot be formatted is returned unchanged.
 */
package TelveTra;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TextFormatFunction extends BaseFunction {

    public TextFormatFunction() {
        super("FORMAT", 12, 2, 3);
    }

    @Override
    public Object evaluate(ContextHolder sharedContext, Object[] values) throws Exception {
        checkArgCount(values);
        Object value = values[0];

        if (isNullValue(value))
            return null;

        String requestedDateFormat = null;
        String formatString;
        if (values.length > 2) {
            // With three arguments the last argument is the output format; with two it is the
            // second.
            requestedDateFormat = BaseFunction.sharedContext.asString(values[1], (String) null);
            formatString = BaseFunction.sharedContext.asString(values[2], (String) null);
        }
        else {
            formatString = BaseFunction.sharedContext.asString(values[1], (String) null);
        }
        if (value instanceof String) {
            try {
                DateValue d;
                if (requestedDateFormat != null)
                    d = DateValue.parse((String) value, requestedDateFormat);
                else
                    d = DateValue.parse((String)value);
                // A string that fails to parse as a date, or fails to format, falls through to the
                // number path below.
                return d.format(formatString);
            }
            catch(Exception ex) {}	// not date, treat it as number
        }
        else if (value instanceof DateValue)
            return ((DateValue) value).format(formatString);

        // input was number / float or is wrong string
        String strValue = value.toString();
        try {
            // Non-number values are parsed with the default locale's number format.
            Number number = value instanceof Number ? (Number) value
                    : NumberFormat.getNumberInstance().parse(strValue);
            // For example, 3.14159 formatted with "0.00" gives "3.14".
            DecimalFormat myFormatter = new DecimalFormat(formatString);
            return myFormatter.format(number);
        }
        catch (Exception e) {
            // Unparseable strings and invalid patterns both end here and return the original
            // value.
            return value;
        }
    }
}
