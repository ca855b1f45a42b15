package TelveTra;

/**
 * Reads numbers given as text in settings.
 */
public final class NumberUtils
{
	private NumberUtils()
	{
	}

	/** The number a text gives, surrounding blanks ignored; a text that is not a number is an error. */
	public static double parseNumber(String text) throws ProcessingException
	{
		double[] value = new double[1];
		// Null and unparsable text both fail; the message quotes the text as given, untrimmed.
		if (text == null || !NumberUtils2.tryParseDouble(text.trim(), value))
		{
			throw new ProcessingException("NumberUtils", "'" + text + "' is not a number.");
		}
		return value[0];
	}
}
