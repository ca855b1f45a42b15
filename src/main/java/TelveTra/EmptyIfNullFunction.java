/*
 * Returns an empty string for null or empty input, otherwise the input normalized by
 * StringUtils2.normalizeText; parameters are ignored.
 */
package TelveTra;

public class EmptyIfNullFunction extends ScalarFunctionBase implements ScalarFunction {

	@Override
	public String evaluate(String data, String[] parameters) throws ProcessingException {
		if (StringUtils2.isNullOrEmpty(data)) {
			return "";
		} else {
			return StringUtils2.normalizeText(data);
		}		
	}
}
