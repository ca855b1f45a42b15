package TelveTra;

/**
 * A formatter applied to the values of an attribute reference, [attr | name(params)]: it turns
 * the values, with the evaluated parameters, into text.
 */
interface ScalarFunction
{
	/**
	 * ScalarFunctionBase accepts null arrays for both values and params.
	 */
	String format(String[] values, String[] params) throws ProcessingException;
}
