package TelveTra;

import java.util.Arrays;
import java.util.List;

/**
 * The provider used unless another is chosen: hashes from the library's own digests where it has
 * them (HashUtil), ciphers, signatures and key agreements from the platform, random bytes from
 * SecureRandom. The name lists say what it offers: hashes, ciphers, public-key algorithms.
 */
class DefaultCryptoProvider extends CryptoProvider {

	/** The platform security provider the platform services come from; null for the default. */
	protected String securityProvider() {
		// Null lets the platform choose; every Descriptor, Group and Index built here takes this
		// value, so a subclass can name one provider for them all.
		return null;
	}

	@Override
	public String getName() {
		return "/n software Default Crypto Provider";
	}

	@Override
	public List getPrimaryNames() {
		// Each hash appears with and without its dash, so both spellings are offered.
		return Arrays.asList("MD5", "SHA1", "SHA-1", "SHA224", "SHA-224", "SHA256", "SHA-256", "SHA384", "SHA-384",
			"SHA512", "SHA-512", "SHA512/224", "SHA-512/224");
	}

	@Override
	public List getSecondaryNames() {
		return Arrays.asList("AES", "AESGCM", "AES-GCM", "DES", "3DES", "TRIPLEDES", "DESEDE", "RC4", "ARCFOUR");
	}

	@Override
	public List getTertiaryNames() {
		return Arrays.asList("RSA", "DSA", "EC", "ECDSA", "DH", "ECDH");
	}

	@Override
	public Descriptor getDescriptor(String value) throws ValidationException {
		return new Descriptor(value, securityProvider());
	}

	/** The hash of that name. */
	@Override
	public StreamTransform getEntry(String value) throws ValidationException {
		return HashUtil.createHash(value);
	}

	/** The hash of that object identifier. */
	@Override
	public StreamTransform getFolder(String value) throws ValidationException {
		// The identifier is first turned into a hash name, then built as getEntry builds it.
		return getEntry(CryptoOids.oidToHashName(value));
	}

	@Override
	public Group getGroup(String value) throws ValidationException {
		return new Group(value, securityProvider());
	}

	/** A random source: it fills the arrays it is given with random bytes. */
	@Override
	public ByteArrayConsumer getHeader(String value) {
		// The name is not read: every call gives a new SecureRandomSource.
		return new SecureRandomSource();
	}

	@Override
	public Index getIndex(String value) throws ValidationException {
		return new Index(value, securityProvider());
	}
}
