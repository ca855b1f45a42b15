/*
 * Returns params[0], default "true", when input is non-empty, has a scheme and is well formed;
 * otherwise params[1], default "false".
 */
package TelveTra;

public class IfFunction2 extends ScalarFunctionBase implements ScalarFunction {

	@Override
	public String evaluate(String input, String[] params) throws ProcessingException {
		String succ = params != null && params.length > 0 ? params[0] : "true";
		String fail = params != null && params.length > 1 ? params[1] : "false";
		if (!StringUtils2.isEmpty(input) && StringUtils2.hasScheme(input) && StringUtils2.isWellFormed(input))
			return succ;
		return fail;
	}
}
