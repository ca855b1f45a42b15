package TelveTra;

/**
 * Turns a value into another form, as the conversion settings say.
 */
interface ValueCaster
{
	/**
	 * The context carries the conversion settings that decide the result.
	 */
	Object convert(Object value, ConversionContext context) throws Exception;
}
