/*
 * Scalar function that marks each escape character in the input: the first char of parameters[0]
 * is the character looked for, and the first char of parameters[1] is put before each lone
 * occurrence, while a doubled occurrence collapses to one.
 */
package TelveTra;

public class EscapeFunction extends ScalarFunctionBase implements ScalarFunction {

    @Override
    public String evaluate(String input, String[] parameters) throws ProcessingException {
        // Fewer than two parameters, or an empty first or second one, is rejected before the input
        // is read.
        if (parameters.length < 2)
            throw new ProcessingException(StringUtils2.nameOf(this), "You passed an incorrect number of arguments to " +
                    StringUtils2.nameOf(this));

        if (parameters[0].length() <= 0 || parameters[1].length() <= 0)
            throw new ProcessingException(StringUtils2.nameOf(this), "You passed incorrect arguments to " +
                    StringUtils2.nameOf(this));

        String result = "";
        char escapeChar = parameters[0].charAt(0);
        char newChar = parameters[1].charAt(0);
        for (int index = 0; index < input.length(); index++) {
            // Example with '%' and '#': "a%b" gives "a#%b", "a%%b" gives "a%b" because the second
            // '%' is skipped, and "50%" gives "50#%" since a trailing occurrence is treated as
            // lone.
            if (input.charAt(index) == escapeChar) {
                if (index + 1 < input.length()) {
                    if (input.charAt(index + 1) != escapeChar) {
                        result = result + newChar;
                        result = result + input.charAt(index);
                    } else {
                        result = result + input.charAt(index);
                        index = index + 1;
                    }
                } else {
                    result = result + newChar;
                    result = result + input.charAt(index);
                }
            } else {
                result = result + input.charAt(index);
            }
        }
        return result;
    }

}
