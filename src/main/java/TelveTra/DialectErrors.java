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
		String[] values = new String[args == null ? 0 : args.length];
		for (int i = 0; i < values.length; i++)
			values[i] = String.valueOf(args[i]);
		return new ProcessingException(dialect, StringUtils2.format(localize(pattern), values));
	}

	public static String localize(String message)
	{
		return Localizer.translate(message);
	}
}
