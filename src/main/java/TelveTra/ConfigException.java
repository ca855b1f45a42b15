package TelveTra;

/**
 * An element that is written wrongly in its script (a bad attribute, a keyword in the wrong place).
 */
class ConfigException extends ElementException
{
	/**
	 * The code, message and element are passed to ElementException as given.
	 */
	public ConfigException(String code, String message, Element element)
	{
		super(code, message, element);
	}
}
