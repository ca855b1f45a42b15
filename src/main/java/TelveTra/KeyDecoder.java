package TelveTra;

/**
 * Where EncryptionSettings would decode its built-in fallback key. Keys hidden in the code are not
 * decoded: a caller must give its own key.
 */
final class KeyDecoder
{
	private KeyDecoder()
	{
	}

	public static byte[] decrypt(String keyName, String encoded) throws ProcessingException
	{
		// Always throws, whatever the name or text; no key bytes are ever returned.
		throw ErrorMessages3.error("No encryption key was given; the built-in key '{0}' is not available.", new Object[] { keyName });
	}
}
