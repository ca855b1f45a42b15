package TelveTra;

/**
 * AES-GCM chosen by name (CipherConfigurer "aes-gcm"): its transforms are GcmMode's engines, with
 * no associated data. The decryptor checks the tag set on it (AeadEngine.setMac) at the end.
 */
class GcmAlgorithm extends SymmetricCipher {

	private final GcmMode gcm;

	GcmAlgorithm(String name, String securityProvider) throws ValidationException {
		gcm = new GcmMode();
		// 128 to 256 in steps of 64: 128, 192 or 256 bits.
		legalKeySizes = new SizeRange[] { new SizeRange(128, 256, 64) };
		legalBlockSizes = new SizeRange[] { new SizeRange(128, 128, 0) };
		keySize = 256;
		blockSize = feedbackSize = 128;
		mode = 6;
		padding = 1;
	}

	/** A 96-bit IV, as GCM prefers. */
	@Override
	public void generateIv() throws ValidationException {
		// Twelve bytes take the direct J0 path in GcmCore.applyKey, with no hashing of the IV.
		setIv(PathResolver.generateBytes(12));
	}

	@Override
	public Transform createEncryptor(byte[] key, byte[] iv) throws ValidationException {
		return gcm.createEncryptor(key, iv, new byte[0]);
	}

	@Override
	public Transform createDecryptor(byte[] key, byte[] iv) throws ValidationException {
		// The tag is left null here and must be set before the decryptor ends the message.
		return gcm.createDecryptor(key, iv, new byte[0], null);
	}
}
