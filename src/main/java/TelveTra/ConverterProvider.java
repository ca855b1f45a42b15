package TelveTra;

/**
 * Gives the converter that turns cached values into the type a reader asks for.
 */
public interface ConverterProvider
{
	/**
	 * The encoder that turns cached values into the type asked for.
	 */
	ValueEncoder getEncoder();
}
