package TelveTra;

/**
 * A symmetric algorithm: its legal sizes and current sizes in bits, mode and padding, key and IV,
 * and the transforms it makes. A subclass that is an algorithm (CipherSpec, AesGcmCipher)
 * makes its own transforms; a configurer (CipherConfigurer) chooses an algorithm by name in
 * initialize and hands out that algorithm's transforms.
 * Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS, 6 CTR. Paddings: 1 none, 2 PKCS#7, 3 zeros,
 * 4 ANSI X9.23, 5 ISO 10126.
 */
public class SymmetricCipher implements BlockCipher {

	protected SizeRange[] legalKeySizes;
	protected SizeRange[] legalBlockSizes;
	/** The same ranges under the names the authenticated ciphers use, and their tag sizes. */
	protected SizeRange[] keySizes;
	protected SizeRange[] blockSizes;
	protected SizeRange[] tagSizes;

	protected int keySize;
	protected int blockSize;
	protected int feedbackSize;
	protected int macSize;
	/**
	 * Defaults are CBC and PKCS#7, by the numbering above.
	 */
	protected int mode = 1;
	protected int padding = 2;

	/** The algorithm a configurer chose; an algorithm is its own. */
	protected SymmetricCipher algorithm = this;
	protected boolean encrypting;
	protected Transform transform;

	private byte[] key;
	private byte[] iv;
	private int tagLength;
	private int saltSize;
	private int iterations;

	/**
	 * Sets the key and IV (an empty IV keeps the current one) and makes the transform for one
	 * direction.
	 */
	public void initialize(String algoName, byte[] key, byte[] iv, boolean isEncryptMode, int saltSize, int iterations, String parameters) throws ValidationException {
		// The key is checked first, so a bad key leaves salt, iterations and direction as they
		// were.
		setKey(key);
		// A null iv fails here on its length, before setIv's own null check.
		if (iv.length > 0) {
			setIv(iv);
		}
		this.saltSize = saltSize;
		this.iterations = iterations;
		encrypting = isEncryptMode;
		// The transform is made once, for one direction; setMode and setRounds only affect
		// transforms made after this.
		transform = encrypting ? createEncryptor() : createDecryptor();
	}

	/** Sets the key; its length must be a legal key size. */
	public void setKey(byte[] key) throws ValidationException {
		if (key == null) {
			throw new ValidationException("Key cannot be null.");
		}
		int bits = key.length * 8;
		// The size must be in both range sets: a 24-byte key is tested as 192 bits.
		if (!SizeRange.anyContains(legalKeySizes, bits) || !SizeRange.anyContains(keySizes, bits)) {
			throw new ValidationException("Invalid key size: " + bits + " bits.");
		}
		this.key = key.clone();
		keySize = bits;
	}

	public void setIv(byte[] iv) throws ValidationException {
		if (iv == null) {
			throw new ValidationException("IV cannot be null.");
		}
		this.iv = iv.clone();
	}

	/** Sets the block size in bits; it must be a legal block size. */
	public void setBlockSize(int bits) throws ValidationException {
		// As with keys, the size must be in both range sets.
		if (!SizeRange.anyContains(legalBlockSizes, bits) || !SizeRange.anyContains(blockSizes, bits)) {
			throw new ValidationException("Invalid block size: " + bits + " bits.");
		}
		blockSize = bits;
	}

	/** The block size in bits. */
	@Override
	public int getBlockSize() {
		return blockSize;
	}

	/** Sets the mode of the transforms made from now on (1 to 6, as above). */
	@Override
	public void setMode(int mode) throws ValidationException {
		// Only 1 to 6 are accepted; anything else leaves the mode as it was.
		if (mode < 1 || mode > 6) {
			throw new ValidationException("Invalid cipher mode: " + mode + ".");
		}
		this.mode = mode;
	}

	/** Sets the padding of the transforms made from now on (1 to 5, as above). */
	@Override
	public void setRounds(int padding) throws ValidationException {
		// Only 1 to 5 are accepted; anything else leaves the padding as it was.
		if (padding < 1 || padding > 5) {
			throw new ValidationException("Invalid padding: " + padding + ".");
		}
		this.padding = padding;
	}

	/** The encryptor for the key and IV. */
	@Override
	public Transform createTransform(byte[] key, byte[] iv) throws ValidationException {
		// This always makes an encryptor, never a decryptor.
		return createEncryptor(key, iv);
	}

	/** Sets the feedback size of CFB and OFB in bits: 8 or the block size. */
	public void setFeedbackSize(int bits) throws ValidationException {
		// With a 128-bit block only 8 and 128 pass; until a block size is set, 8 and 0 pass.
		if (bits != 8 && bits != blockSize) {
			throw new ValidationException("Invalid feedback size: " + bits + " bits.");
		}
		feedbackSize = bits;
	}

	/** The size of the salt for password-based keys, in bytes. */
	public void setSaltSize(int saltSize) {
		this.saltSize = saltSize;
	}

	/** The iteration count for password-based keys. */
	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	/** Sets the tag size in bits; it must be a legal tag size. */
	public void setTagLength(int bits) throws ValidationException {
		if (!SizeRange.anyContains(tagSizes, bits)) {
			throw new ValidationException("Invalid tag size: " + bits + " bits.");
		}
		tagLength = bits;
	}

	public int getTagLength() {
		return tagLength;
	}

	/** Makes a random key of the key size. */
	public void generateKey() throws ValidationException {
		// keySize is in bits, so 256 asks for 32 random bytes; setKey then checks that size as
		// usual.
		setKey(PathResolver.generateBytes(keySize / 8));
	}

	/** Makes a random IV of one block. */
	public void generateIv() throws ValidationException {
		// One block of random bytes: a 128-bit block gives a 16-byte IV.
		setIv(PathResolver.generateBytes(blockSize / 8));
	}

	/** An encryptor for the current key and IV, making either at random first where it is unset. */
	public Transform createEncryptor() throws ValidationException {
		prepareKeyAndIv();
		// The chosen algorithm's own key and IV are used; for an algorithm that is this object's.
		return algorithm.createEncryptor(algorithm.key, algorithm.iv);
	}

	public Transform createDecryptor() throws ValidationException {
		prepareKeyAndIv();
		return algorithm.createDecryptor(algorithm.key, algorithm.iv);
	}

	private void prepareKeyAndIv() throws ValidationException {
		// Only a missing key or IV is made; one already set is kept.
		if (algorithm.key == null) {
			algorithm.generateKey();
		}
		if (algorithm.iv == null) {
			algorithm.generateIv();
		}
	}

	/** The chosen algorithm's encryptor; a subclass that is an algorithm makes its own. */
	public Transform createEncryptor(byte[] key, byte[] iv) throws ValidationException {
		// A configurer forwards to its choice; an algorithm that does not override this throws in
		// chosen().
		return chosen().createEncryptor(key, iv);
	}

	public Transform createDecryptor(byte[] key, byte[] iv) throws ValidationException {
		return chosen().createDecryptor(key, iv);
	}

	/** An authenticated encryptor, where the chosen algorithm is an authenticated cipher. */
	public AeadCipher createEncrypter(byte[] key, byte[] iv, byte[] aad) throws ValidationException {
		return chosen().createEncrypter(key, iv, aad);
	}

	public AeadCipher createDecrypter(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws ValidationException {
		return chosen().createDecrypter(key, iv, aad, tag);
	}

	private SymmetricCipher chosen() throws ValidationException {
		// Forwarding to itself would recurse through these methods without end, so that case
		// throws instead.
		if (algorithm == this || algorithm == null) {
			throw new ValidationException(getClass().getSimpleName() + " does not make this kind of transform.");
		}
		return algorithm;
	}
}
