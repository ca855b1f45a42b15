package TelveTra;

public class CoalesceFunction extends ScalarFunctionBase implements ScalarFunction {

	/**
	 * Returns the first parameter when the value is null; otherwise the second
	 * parameter, or the value itself when there is no second parameter.
	 */
	@Override
	public String evaluate(String value, String[] parameters) throws ProcessingException {
		// Computed before the null check; a non-null value returns parameters[1] when there are at
		// least two parameters.
		String result = parameters.length < 2 ? value : parameters[1];
		if (value == null) {
			// A null value with no parameters gives the empty string.
			return parameters.length < 1 ? "" : parameters[0];
		} else {
			return result;
		}
	}

}
