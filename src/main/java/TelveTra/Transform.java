package TelveTra;

/**
 * A transform of bytes: a cipher in one direction, or a hash that passes its input through.
 * Block ciphers (BlockCipherBase) name the members isFinalized, getBlockSize, getMacSize and
 * transformBlock; stream transforms (StreamTransform) name them isFinished, getInputSize,
 * getOutputSize and transformTo. The block-cipher names default to the stream names.
 */
interface Transform {

	/** Whether the transform may be used again after its final block. */
	boolean isFinished();

	int getInputSize();

	int getOutputSize();

	/** Transforms count bytes of input into output and returns the bytes written. */
	int transformTo(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception;

	/** Transforms the last bytes of input and returns the result. */
	byte[] transformCopy(byte[] input, int offset, int count) throws Exception;

	/**
	 * The block-cipher names only forward to the stream names. An implementation needs just the
	 * stream members and transformCopy, and overriding one name leaves the other unchanged.
	 */
	default boolean isFinalized() {
		return isFinished();
	}

	default int getBlockSize() {
		return getInputSize();
	}

	default int getMacSize() {
		return getOutputSize();
	}

	default int transformBlock(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
		return transformTo(input, offset, count, output, outOffset);
	}
}
