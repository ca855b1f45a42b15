package TelveTra;

/**
 * A block cipher algorithm (DesAlgorithm): its legal key sizes (encryptParams) and block sizes
 * (decryptParams), its key size (encryptKeyBits), block and IV size (decryptKeyBits) and feedback
 * size (blockSize), all in bits; its mode and padding; its key and IV; and the transforms it
 * makes.
 */
abstract class SymmetricAlgorithm {

	protected SizeRange[] encryptParams;
	protected SizeRange[] decryptParams;
	protected int encryptKeyBits;
	protected int decryptKeyBits;
	protected int blockSize;
	protected int mode;
	protected int padding;

	private byte[] key;
	private byte[] iv;

	/** Sets the key; its length must be a legal key size. */
	public void setKey(byte[] key) throws ValidationException {
		if (key == null) {
			throw new ValidationException("Key cannot be null.");
		}
		// The check is in bits: a 16-byte key is tested as 128.
		if (!SizeRange.anyContains(encryptParams, key.length * 8)) {
			throw new ValidationException("Invalid key size: " + key.length * 8 + " bits.");
		}
		// A copy is kept, so later changes to the caller's array do not change the key.
		this.key = key.clone();
		// The key size always follows the last key accepted.
		encryptKeyBits = key.length * 8;
	}

	/** Sets the IV; it must be one block long. */
	public void setDecryptKey(byte[] iv) throws ValidationException {
		// decryptKeyBits is the block size here, so with a 64-bit block the IV must be 8 bytes;
		// null fails the same check.
		if (iv == null || iv.length * 8 != decryptKeyBits) {
			throw new ValidationException("Invalid IV size: the IV must be " + decryptKeyBits / 8 + " bytes.");
		}
		this.iv = iv.clone();
	}

	public abstract Transform createEncryptor(byte[] key, byte[] iv) throws ValidationException;

	public abstract Transform createDecryptor(byte[] key, byte[] iv) throws ValidationException;

	/** Makes a random key of the key size. */
	public abstract void initEncryptKey() throws ValidationException;

	/** Makes a random IV of the block size. */
	public abstract void initDecryptKey() throws ValidationException;
}
