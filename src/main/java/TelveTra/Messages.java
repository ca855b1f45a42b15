package TelveTra;

import java.util.Locale;

/**
 * Turns message templates into text in the user's language, through a translation table, and
 * fills their {0}-style arguments; makes the errors that carry them.
 */
public final class Messages
{
	/** The language the translation tables hold. */
	public static final String LANGUAGE = "ja";

	/**
	 * Same value as LANGUAGE.
	 */
	public static final String JAPANESE = LANGUAGE;

	public static final String JAPANESE_LOCALE = "ja_JP";

	private Messages()
	{
	}

	/** The message in the language of the default locale, with its arguments filled in. */
	public static String format(MessageProvider provider, String message, Object... params)
	{
		// The provider gets only the language, such as "ja". Locale.getDefault() is read on each
		// call.
		return ErrorMessages2.format(provider.getMessage(Locale.getDefault().getLanguage(), message), params);
	}

	/** The message for the default locale, with its arguments filled in. */
	public static String format(MessageTranslator translator, String message, Object... params)
	{
		// The translator gets the whole locale string, such as "ja_JP".
		return format(translator, Locale.getDefault().toString(), message, params);
	}

	private static String format(MessageTranslator translator, String locale, String message, Object... params)
	{
		return ErrorMessages2.format(translator.translate(locale, message), params);
	}

	/** An error of the given code whose message is translated and filled in. */
	public static ProcessingException create(MessageProvider provider, String code, String message, Object... params)
	{
		return new ProcessingException(code, format(provider, message, params));
	}

	/** An error whose message is translated for the given locale and filled in. */
	public static ProcessingException createError(MessageTranslator translator, String locale, String message, Object... params)
	{
		// This error has an empty code.
		return new ProcessingException("", format(translator, locale, message, params));
	}

	/** An error of the given code whose message is translated for the default locale and filled in. */
	public static ProcessingException formatError(MessageTranslator translator, String code, String message, Object... params)
	{
		return new ProcessingException(code, format(translator, message, params));
	}
}
