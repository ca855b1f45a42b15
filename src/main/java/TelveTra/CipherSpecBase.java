package TelveTra;

/**
 * A stream cipher algorithm (RoundedStreamCipher): its legal key and IV sizes, its block, IV and
 * key sizes in bits, the block mode (nonce) and padding (mode) its transforms are made with, its
 * key and IV, and the transforms it makes.
 */
abstract class CipherSpecBase {

	protected SizeRange[] keySizes;
	protected SizeRange[] ivSizes;
	protected int blockBits;
	protected int ivBits;
	protected int keyBits;
	/** The block mode of the transforms; counter mode (6) for a stream cipher. */
	protected int nonce = 6;
	/** The padding of the transforms; none (1) for a stream cipher. */
	protected int mode = 1;
	protected byte[] iv;

	private byte[] key;

	/** Sets the key; its length must be a legal key size. */
	public void setKey(byte[] key) throws ValidationException {
		// A null key is refused. Sizes are checked in bits, 16 bytes being 128.
		if (key == null || !SizeRange.anyContains(keySizes, key.length * 8)) {
			throw new ValidationException("Invalid key size.");
		}
		// Copied, so the caller's array can change afterward without reaching the stored key.
		this.key = key.clone();
		// keyBits follows the last key set.
		keyBits = key.length * 8;
	}

	public abstract void setIv(byte[] iv);

	public abstract void generateKey() throws ValidationException;

	public abstract void generateIv() throws ValidationException;

	public abstract Transform createEncryptor(byte[] key, byte[] iv) throws ValidationException;

	public abstract Transform createDecryptor(byte[] key, byte[] iv) throws ValidationException;
}
