package TelveTra;

/**
 * A table of message translations: gives the text of a message for a locale.
 */
public interface MessageTranslator
{
	/** The message for the locale, or the message itself where it has no translation. */
	String translate(String locale, String message);
}
