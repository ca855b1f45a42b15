package TelveTra;

/**
 * Returns the second parameter (default "true") when the value equals the first
 * parameter, otherwise the third parameter (default "false").
 */
public class IfFunction extends ScalarFunctionBase implements ArrayFormatter {
    /**
     * Compares as exact, case-sensitive strings; a null value throws.
     */
    @Override
    public String evaluate(String left, String[] right) throws CastException {
        String output = null;
        String not_text = null;
        String not_number = null;

        if(right.length < 1) {
            throw new CastException(ErrorContext.className(this), "You must set at least one parameter.");
        }

        not_text = "true";
        not_number = "false";

        if(right.length > 1) {
            not_text = right[1];
        }

        if(right.length > 2) {
            not_number = right[2];
        }
        output = (left.equals(right[0]) ? not_text : not_number);

        return output;
    }
}
