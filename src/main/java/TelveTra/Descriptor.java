package TelveTra;

import javax.crypto.Cipher;

/**
 * A symmetric cipher as a crypto provider offers it: the platform cipher of that transformation
 * name ("AES/CBC/PKCS5Padding"), from the provider's security provider.
 */
class Descriptor {

	private final Cipher cipher;

	Descriptor(String transformation, String securityProvider) throws ValidationException {
		try {
			// Without a provider name the platform picks the first provider that offers the
			// transformation.
			cipher = securityProvider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, securityProvider);
		} catch (Exception e) {
			// Any failure, an unknown transformation or provider alike, gives this one message.
			throw new ValidationException("Cipher not available: " + transformation);
		}
	}

	Cipher getCipher() {
		return cipher;
	}
}
