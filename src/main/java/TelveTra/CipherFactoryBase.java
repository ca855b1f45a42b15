package TelveTra;

/**
 * An authenticated cipher algorithm that makes ciphers (AesCipherFactory): its legal sizes in
 * bits, current key, block and segment sizes, tag length, key and nonce.
 */
abstract class CipherFactoryBase {

	protected SizeRange[] blockSizes;
	protected SizeRange[] keySizes;
	protected SizeRange[] tagSizes;
	protected int keySize;
	protected int blockSize;
	protected int segmentSize;

	private int tagLength;
	private byte[] key;
	private byte[] nonce;

	/** Sets the tag length in bits; it must be a legal tag size. */
	public void setTagLength(int bits) throws ValidationException {
		// Only the tagSizes table is checked here.
		if (!SizeRange.anyContains(tagSizes, bits)) {
			throw new ValidationException("Invalid tag size: " + bits + " bits.");
		}
		tagLength = bits;
	}

	public int getTagLength() {
		return tagLength;
	}

	/** Sets the key; its length must be a legal key size. */
	public void setKey(byte[] key) throws ValidationException {
		// A null key is refused here rather than failing on its length.
		if (key == null || !SizeRange.anyContains(keySizes, key.length * 8)) {
			throw new ValidationException("Invalid key size.");
		}
		// Copied, so the caller's later changes to the array do not reach it.
		this.key = key.clone();
		// The current key size follows the key just set, in bits.
		keySize = key.length * 8;
	}

	public void setNonce(byte[] nonce) throws ValidationException {
		// An empty nonce is refused. Its length is not otherwise checked.
		if (nonce == null || nonce.length == 0) {
			throw new ValidationException("Nonce cannot be empty.");
		}
		this.nonce = nonce.clone();
	}

	/** Makes a random key of the key size. */
	public abstract void setKeySize128() throws ValidationException;

	/** Makes a random nonce. */
	public abstract void generateNonce() throws ValidationException;

	/** An encrypting cipher: it makes the tag. */
	public abstract AeadCipher createCipher(byte[] key, byte[] nonce, byte[] aad) throws ValidationException;

	/** A decrypting cipher: it checks the tag. */
	public abstract AeadCipher createCipher(byte[] key, byte[] nonce, byte[] aad, byte[] tag) throws ValidationException;
}
