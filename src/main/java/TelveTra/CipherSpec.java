/*
 * Sets up a symmetric cipher with a 128-bit block and a 256-bit default key. It builds its
 * transforms from a key and an IV, passing the current mode, padding and feedback size. The key
 * and IV are filled with generated bytes sized from keySize and blockSize.
 */
package TelveTra;

/**
 * A symmetric cipher with a 256-bit key and a 128-bit block.
 */
public class CipherSpec extends SymmetricCipher {

	public CipherSpec() {
		super();

		// Allowed key sizes are one range in bits from 128 to 256. The block size range allows
		// only 128.
		legalKeySizes = new SizeRange[] { new SizeRange(128, 256, 8) };
		legalBlockSizes = new SizeRange[] { new SizeRange(128, 128, 0) };

		blockSize = 128;
		feedbackSize = 128;
		keySize = 256;
		mode = 1;
		padding = 1;
	}

	@Override
	public Transform createDecryptor(byte[] key, byte[] iv)
			throws ValidationException {
		return new BlockDecoder(key, iv, mode, padding, feedbackSize);
	}

	@Override
	public Transform createEncryptor(byte[] key, byte[] iv)
			throws ValidationException {
		return new BlockDecryptingStream(key, iv, mode, padding, feedbackSize);
	}

	@Override
	public void generateKey() throws ValidationException {
		// keySize is in bits, so the default 256 asks for 32 bytes.
		setKey(PathResolver.generateBytes(keySize / 8));
	}

	@Override
	public void generateIv() throws ValidationException {
		// The IV matches the block, so 128 bits gives 16 bytes.
		setIv(PathResolver.generateBytes(blockSize / 8));
	}

	@Override
	public void setKey(byte[] key) throws ValidationException {
		super.setKey(key);
	}
}
