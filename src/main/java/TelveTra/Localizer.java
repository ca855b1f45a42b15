package TelveTra;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates the engine's messages through the TelveTra.messages bundle of the default locale;
 * a message the bundle lacks (or no bundle) stays as it is.
 */
public final class Localizer
{
	private Localizer()
	{
	}

	public static String translate(String message)
	{
		try {
			// Looked up on each call; ResourceBundle caches loaded bundles itself.
			ResourceBundle bundle = ResourceBundle.getBundle("TelveTra.messages");
			// A missing key gives the message back instead of throwing MissingResourceException.
			return bundle.containsKey(message) ? bundle.getString(message) : message;
		} catch (MissingResourceException e) {
			return message;
		}
	}
}
