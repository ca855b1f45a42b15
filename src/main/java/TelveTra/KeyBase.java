package TelveTra;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A public-key key pair built from its parameters: the subclass fills publicKey and privateKey.
 */
abstract class KeyBase {

	/** The algorithm family of the key (DsaKey is 2). */
	protected int keyType = 0;

	/**
	 * Null until a subclass fills them.
	 */
	protected PublicKey publicKey = null;

	protected PrivateKey privateKey = null;

	/** The key factory of the algorithm, from the named provider, or the platform's when none. */
	protected KeyFactory createKeyFactory(String algorithm, String provider) throws Exception {
		// An empty provider name is treated like none. A named provider that is not installed
		// makes getInstance throw NoSuchProviderException.
		if (provider == null || provider.length() == 0) {
			return KeyFactory.getInstance(algorithm);
		}
		return KeyFactory.getInstance(algorithm, provider);
	}

	/** The key size in bits. */
	public abstract int getKeySize();
}
