package TelveTra;

/**
 * A table of message translations: gives the text of a message in a language.
 */
public interface MessageProvider
{
	/** The message in the language named by key, or the message itself where it has no translation. */
	String getMessage(String key, String message);
}
