/*
 * Returns the first argument (default "true") for a true value, and the second (default "false")
 * for a null, empty or untrue value.
 */
package TelveTra;

public class ConditionFunction extends ScalarFunctionBase implements ScalarFunction
{
	@Override
	public String evaluate(String value, String[] args) throws ProcessingException
	{
		String t = args != null && args.length > 0 ? args[0] : "true";
		String f = args != null && args.length > 1 ? args[1] : "false";
		return StringUtils2.isNullOrEmpty(value) || !StringUtils2.isTrue(value) ? f : t;
	}
}
