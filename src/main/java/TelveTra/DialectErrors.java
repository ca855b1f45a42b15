package TelveTra;

/**
 * The errors a dialect raises: a translated message pattern filled with its arguments, under the
 * dialect's name.
 */
final class DialectErrors
{
	private DialectErrors()
	{
	}

	/** The pattern translated, each {n} replaced by the n-th argument. */
	public static ProcessingException error(String dialect, String pattern, Object[] args)
	{
		// The pattern is translated before the arguments go in, so translations never see argument
		// values.
		return new ProcessingException(dialect, ErrorFormatter.format(localize(pattern), args));
	}

	public static String localize(String message)
	{
		return Localizer.translate(message);
	}
}
