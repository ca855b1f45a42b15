package TelveTra;

/**
 * The encrypting layer (BlockCipherModeBase) for ciphers whose block routine is called
 * encryptBlock and transforms workBuffer; processBlock hands it the layer's buffer and takes
 * back what it leaves there.
 */
abstract class EncryptingCipher extends BlockCipherModeBase {

	protected EncryptingCipher(byte[] iv, int blockSize, int outputSize, int mode, int padding, int feedbackBits) {
		super(iv, blockSize, outputSize, mode, padding, feedbackBits);
	}

	protected abstract void encryptBlock() throws Exception;

	@Override
	protected void processBlock() throws Exception {
		// The block routine only sees workBuffer, so the layer's buffer goes in first and is taken
		// back after; keep this order.
		workBuffer = buffer;
		encryptBlock();
		buffer = workBuffer;
	}
}
