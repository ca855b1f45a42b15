package TelveTra;

import javax.crypto.KeyAgreement;

/**
 * A key agreement ("DH", "ECDH") as a crypto provider offers it, from the provider's security
 * provider.
 */
class Index {

	private final KeyAgreement agreement;

	Index(String algorithm, String securityProvider) throws ValidationException {
		try {
			// A null provider takes the platform's default; an unknown algorithm or provider
			// throws a ValidationException naming the algorithm.
			agreement = securityProvider == null ? KeyAgreement.getInstance(algorithm) : KeyAgreement.getInstance(algorithm, securityProvider);
		} catch (Exception e) {
			throw new ValidationException("Key agreement not available: " + algorithm);
		}
	}

	KeyAgreement getAgreement() {
		return agreement;
	}
}
