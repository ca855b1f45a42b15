package TelveTra;

/**
 * Joins the block-cipher transform (BlockCipherBase) to its two layers: the encrypting one
 * (BlockCipherModeBase, whose subclasses implement processBlock) and the decrypting one
 * (BlockModeCipher, whose subclasses implement encryptBlock). The two layers name each mode
 * routine differently; each pair below calls its partner, and every concrete cipher overrides one
 * name of each pair through its layer.
 */
abstract class BaseCipher extends BlockCipherBase {

	/** The block the per-block routine transforms in place. */
	protected byte[] buffer;

	/** Chaining value: the IV, the feedback register or the counter. */
	protected byte[] iv;

	/** Bytes of the current CTR keystream block already used. */
	protected int partialCount = 0;

	/** The bytes held back for ciphertext stealing, and their count (two names per layer). */
	protected byte[] ctsState;
	protected int tailLength = 0;
	protected byte[] lastInput;
	protected int ctsSize = 0;

	protected BaseCipher(byte[] iv, int blockSize, int outputSize, int mode, int padding, int feedbackBits) {
		super(iv, blockSize, outputSize, mode, padding, feedbackBits);
		// buffer and workBuffer name the same array, so a write through either name is seen
		// through the other.
		buffer = workBuffer;
		// The chaining value starts zeroed and keyBytes fills at most blockSize bytes from the
		// front; 8 bytes into a 16-byte block leave the last 8 zero.
		this.iv = new byte[blockSize];
		if (keyBytes != null) {
			System.arraycopy(keyBytes, 0, this.iv, 0, Math.min(blockSize, keyBytes.length));
		}
	}

	@Override
	public boolean isFinished() {
		return isFinalized();
	}

	@Override
	public int getInputSize() {
		return getBlockSize();
	}

	@Override
	public int getOutputSize() {
		return getMacSize();
	}

	@Override
	public int transformTo(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		// The per-call entry; transformCopy below is the final one and ends in doFinal.
		return transformBlock(input, offset, count, output, outOffset);
	}

	@Override
	public byte[] transformCopy(byte[] input, int offset, int count) throws Exception {
		return transformFinal(input, offset, count);
	}

	/** Advances the counter block of CTR mode. */
	protected void updateIv(byte[] counter) {
		incrementCounter(counter);
	}

	/** Runs the mode the cipher was made with over whole blocks (or any length for stream modes). */
	protected int processData(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		// processData and processAll are two names for the same dispatch over the chosen mode.
		return dispatchBlocks(input, offset, count, output, outOffset);
	}

	protected int processAll(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		return processData(input, offset, count, output, outOffset);
	}

	/**
	 * Ciphertext stealing: processes all but the last two blocks with CBC and keeps the rest as
	 * the tail. Returns the bytes written.
	 */
	protected int processFullBlocks(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		int written = processBuffered(input, offset, count, output, outOffset);
		// One clone is shared by ctsState and lastInput, so both layers' names see the same bytes,
		// and later buffering into pending cannot change them.
		ctsState = lastInput = pending.clone();
		// tailLength and ctsSize must stay equal, since each layer reads its own name.
		tailLength = ctsSize = pendingLength;
		// Emptying pending keeps the held tail from being processed again by the next buffered
		// call.
		pendingLength = 0;
		return written;
	}

	protected int processBlocks(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		// A second name for processFullBlocks; both hold back the same tail.
		return processFullBlocks(input, offset, count, output, outOffset);
	}

	// BlockCipherBase's routines, each sent to the layer's routine.

	@Override
	protected void processEcb(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		ecbBlocks(input, offset, count, output, outOffset);
	}

	@Override
	protected void processCbc(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		cbcDecryptBlocks(input, offset, count, output, outOffset);
	}

	@Override
	protected void processOfb(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		ofbBlocks(input, offset, count, output, outOffset);
	}

	@Override
	protected void processOfb8(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		ofb8Blocks(input, offset, count, output, outOffset);
	}

	@Override
	protected void processCfb(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		cfbDecryptBlocks(input, offset, count, output, outOffset);
	}

	@Override
	protected void processCfb8(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		cfb8DecryptBlocks(input, offset, count, output, outOffset);
	}

	@Override
	protected void processCtr(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		// CTR runs through the cfbEncryptBlocks/encryptStreamed pair; its counter is advanced by
		// updateIv.
		cfbEncryptBlocks(input, offset, count, output, outOffset);
	}

	@Override
	protected void processStream(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		// Stream modes take any length here, with no block alignment required.
		processPartialBlock(input, offset, count, output, outOffset);
	}

	@Override
	protected byte[] transformFinal(byte[] input, int offset, int count) throws Exception {
		return doFinal(input, offset, count);
	}

	/** Any length in one call: the block routine runs once over a buffer of that length. */
	protected abstract void processPartialBlock(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception;

	// The pairs: BlockModeCipher's name, then BlockCipherModeBase's name.

	protected void ecbBlocks(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		// Each pair calls its partner with the same arguments, so a subclass must override at
		// least one method of every pair; with neither overridden the two recurse until
		// StackOverflowError.
		decryptCbc(input, offset, count, output, outOffset);
	}

	protected void decryptCbc(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		ecbBlocks(input, offset, count, output, outOffset);
	}

	protected void cbcDecryptBlocks(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		encryptCbc(input, offset, count, output, outOffset);
	}

	protected void encryptCbc(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		cbcDecryptBlocks(input, offset, count, output, outOffset);
	}

	protected void ofbBlocks(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		decryptCfb(input, offset, count, output, outOffset);
	}

	protected void decryptCfb(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		ofbBlocks(input, offset, count, output, outOffset);
	}

	protected void ofb8Blocks(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		decryptOfb(input, offset, count, output, outOffset);
	}

	protected void decryptOfb(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		ofb8Blocks(input, offset, count, output, outOffset);
	}

	protected void cfbDecryptBlocks(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		decryptCfbFull(input, offset, count, output, outOffset);
	}

	protected void decryptCfbFull(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		cfbDecryptBlocks(input, offset, count, output, outOffset);
	}

	protected void cfb8DecryptBlocks(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		encryptCfb(input, offset, count, output, outOffset);
	}

	protected void encryptCfb(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		cfb8DecryptBlocks(input, offset, count, output, outOffset);
	}

	protected void cfbEncryptBlocks(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		encryptStreamed(input, offset, count, output, outOffset);
	}

	protected void encryptStreamed(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		cfbEncryptBlocks(input, offset, count, output, outOffset);
	}

	protected byte[] ctsEncrypt(byte[] input, int offset, int count) throws Exception {
		// Same rule as the pairs above: one of ctsEncrypt and encryptCts must be overridden.
		return encryptCts(input, offset, count);
	}

	protected byte[] encryptCts(byte[] input, int offset, int count) throws Exception {
		return ctsEncrypt(input, offset, count);
	}

	public byte[] doFinal(byte[] input, int offset, int count) throws Exception {
		// doFinal and decryptWithPadding also form a pair; one must be overridden or
		// transformFinal never returns.
		return decryptWithPadding(input, offset, count);
	}

	public byte[] decryptWithPadding(byte[] input, int offset, int count) throws Exception {
		return doFinal(input, offset, count);
	}
}
