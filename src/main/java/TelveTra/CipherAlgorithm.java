package TelveTra;

/**
 * An authenticated symmetric algorithm (AesGcmCipher2, GcmMode): its legal and current sizes in
 * bits, its key and IV, and the engines it makes. The two subclasses name the same settings
 * differently (legalKeySizes or keySizes, setTagSize or setMacSize, generateKey or
 * initKeySize...); both sets are here, and each pair of methods calls its partner, so a subclass
 * overrides one name of each pair.
 */
abstract class CipherAlgorithm {

	protected SizeRange[] legalBlockSizes;
	protected SizeRange[] legalKeySizes;
	protected SizeRange[] legalTagSizes;
	protected SizeRange[] ivSizes;
	protected SizeRange[] keySizes;
	protected SizeRange[] macSizes;

	protected int keySize;
	protected int blockSize;
	protected int feedbackSize;
	protected int defaultKeySize;
	protected int defaultIvSize;
	protected int defaultMacSize;

	private byte[] key;
	private byte[] iv;
	private int tagSize;

	/** Sets the key; its length in bits must be a legal key size. */
	public void setKey(byte[] key) throws ValidationException {
		// Sizes are checked in bits: a 16-byte key is 128.
		int bits = key.length * 8;
		// The size must be in both tables, legalKeySizes and the subclass's keySizes.
		if (!SizeRange.anyContains(legalKeySizes, bits) || !SizeRange.anyContains(keySizes, bits)) {
			throw new ValidationException("Invalid key size: " + bits + " bits.");
		}
		// Copied, so later changes to the caller's array do not reach the stored key.
		this.key = key.clone();
		// The default key size follows the last key set.
		keySize = defaultKeySize = bits;
	}

	public void setIv(byte[] iv) {
		this.iv = iv.clone();
	}

	public void setIV(byte[] iv) {
		setIv(iv);
	}

	/** Sets the tag size in bits; it must be a legal tag size. */
	public void setTagSize(int bits) throws ValidationException {
		if (!SizeRange.anyContains(legalTagSizes, bits) || !SizeRange.anyContains(macSizes, bits)) {
			throw new ValidationException("Invalid tag size: " + bits + " bits.");
		}
		// The tag size and the default MAC size are kept equal.
		tagSize = defaultMacSize = bits;
	}

	public void setMacSize(int bits) throws ValidationException {
		setTagSize(bits);
	}

	public int getTagSize() {
		return tagSize;
	}

	public int getMacSize() {
		return getTagSize();
	}

	/**
	 * Overriding neither name of this pair, or of initIvSize and generateIV, leaves the two
	 * calling each other until the stack overflows.
	 */
	public void generateKey() throws ValidationException {
		initKeySize();
	}

	public void initKeySize() throws ValidationException {
		generateKey();
	}

	public void generateIV() throws ValidationException {
		initIvSize();
	}

	public void initIvSize() throws ValidationException {
		generateIV();
	}

	/** An encrypting engine for the key, IV and associated data. */
	public abstract Transform createEncryptor(byte[] key, byte[] iv, byte[] aad) throws ValidationException;

	/** A decrypting engine that checks the tag. */
	public abstract Transform createDecryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws ValidationException;
}
