package TelveTra;

import java.security.Signature;

/**
 * A signature algorithm as a crypto provider offers it ("SHA256withRSA"), from the provider's
 * security provider.
 */
class Group {

	private final Signature signature;

	Group(String algorithm, String securityProvider) throws ValidationException {
		try {
			// A null provider takes the platform's default; an unknown algorithm or provider
			// throws a ValidationException naming the algorithm.
			signature = securityProvider == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, securityProvider);
		} catch (Exception e) {
			throw new ValidationException("Signature algorithm not available: " + algorithm);
		}
	}

	Signature getSignature() {
		return signature;
	}
}
