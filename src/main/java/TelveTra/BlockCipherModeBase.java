package TelveTra;

abstract class BlockCipherModeBase extends BaseCipher {
	protected BlockCipherModeBase(byte[] key, int keyOffset, int keyLength,
		int blockSize, int padding, int inputBlockSize)
	{
		super(key, keyOffset, keyLength, blockSize, padding, inputBlockSize);
	}

	@Override
	protected void decryptCbc(byte[] input, int index, int length,
		byte[] output, int outputIndex)
		throws Exception
	{
		// Assumes length is a whole number of blocks; a trailing partial block would read past the
		// input and write past the output, and length would go negative to end the loop.
		while (length > 0) {
			// Each block is decrypted in place in the shared buffer, so the copy must happen
			// before processBlock.
			System.arraycopy(input, index, buffer, 0, this.blockSize);
			index += blockSize;

			this.processBlock();

			System.arraycopy(buffer, 0, output, outputIndex, this.blockSize);
			outputIndex += blockSize;

			length -= blockSize;
		}
	}

	// Encryption method.
	@Override
	protected void encryptCbc(byte[] input, int index, int length, byte[] output, int outputIndex)
		throws Exception
	{
		int i;

		// Copy iv to state buffer.
		System.arraycopy(iv, 0, buffer, 0, blockSize);
		// Same whole-block assumption as decryptCbc; each plaintext block is XOR-ed into the
		// previous ciphertext still held in buffer.
		while (length > 0) {
			for (i = 0; i < blockSize; i++) {
				buffer[i] ^= input[index++];
			}

			// Process block with xor-ed iv.
			processBlock();

			// Copy data from state buffer.
			System.arraycopy(buffer, 0, output, outputIndex, blockSize);
			outputIndex += blockSize;

			length -= blockSize;
		}

		// Copy data as iv to iv buffer.
		System.arraycopy(buffer, 0, iv, 0, blockSize);
	}

	// Decryption method.
	@Override
	protected void decryptCfb(byte[] input, int index, int length, byte[] output, int outputIndex)
		throws Exception
	{
		// Copy iv to state buffer.
		System.arraycopy(iv, 0, buffer, 0, blockSize);
		while (length > 0) {
			// Process iv with encryption algorithm.
			processBlock();
			// Determine how many bytes we may use from the buffer.
			int m = Math.min(length, blockSize);
			// m is at most blockSize, so a short final chunk uses only the first m keystream
			// bytes.
			int n = 0;
			// Loop through the bytes.
			while (n < m) {
				// Assign XOR result.
				output[outputIndex++] = (byte) (buffer[n++] ^ input[index++]);
				// Decrease amount of bytes we need to process "overall".
				length--;
			}
		}

		// Copy data as iv to iv buffer.
		System.arraycopy(buffer, 0, iv, 0, blockSize);
	}

	// Decryption method.
	@Override
	protected void decryptOfb(byte[] input, int index, int length, byte[] output, int outputIndex)
		throws Exception
	{
		// Copy iv to state buffer.
		System.arraycopy(iv, 0, buffer, 0, blockSize);

		// Holds the register as it was before processBlock, because the shift below needs the
		// pre-encryption bytes.
		byte nextIv[] = new byte[blockSize];

		while (length > 0) {
			// Copy to feed the next byte.
			System.arraycopy(buffer, 0, nextIv, 0, blockSize);
			// Process iv with encryption algorithm.
			processBlock();
			// Assign XOR result.
			output[outputIndex++] = (byte) (buffer[0] ^ input[index++]);
			// Decrease amount of bytes we need to process "overall".
			length--;
			// Feed back 
			buffer[blockSize - 1] = buffer[0];
			// Shift iv.
			System.arraycopy(nextIv, 1, buffer, 0, blockSize - 1);
		}

		// Copy data as iv to iv buffer.
		System.arraycopy(buffer, 0, iv, 0, blockSize);
	}

	// Encryption method.
	@Override
	protected void encryptCfb(byte[] input, int index, int length, byte[] output, int outputIndex)
		throws Exception
	{
		// Copy iv to state buffer.
		System.arraycopy(iv, 0, buffer, 0, blockSize);

		// Snapshot of the register before encryption; after shifting, the ciphertext byte just
		// produced becomes the last byte.
		byte nextIv[] = new byte[blockSize];

		while (length > 0) {
			// Copy to feed the next byte.
			System.arraycopy(buffer, 0, nextIv, 0, blockSize);
			// Process iv with encryption algorithm.
			processBlock();
			// Feedback the byte.
			byte value = (byte) (buffer[0] ^ input[index++]);
			// The ciphertext byte is fed back; the arraycopy below overwrites positions 0 to
			// blockSize-2 only, so this write survives.
			buffer[blockSize - 1] = value;
			// Assign value to output.
			output[outputIndex++] = value;
			// Decrease amount of bytes we need to process "overall".
			length--;
			// Shift iv.
			System.arraycopy(nextIv, 1, buffer, 0, blockSize - 1);
		}

		// Copy data as iv to iv buffer.
		System.arraycopy(buffer, 0, iv, 0, blockSize);
	}

	@Override
	protected void decryptCfbFull(byte[] input, int i, int length,
		byte[] output, int o)
		throws Exception
	{
		// j walks the buffer, k is the usable byte count for this block, b is the XOR result kept
		// as an int.
		int j, k, b;

		// Copy iv to state buffer.
		System.arraycopy(iv, 0, buffer, 0, blockSize);
		// Each result byte replaces the keystream byte in buffer, so the next processBlock
		// encrypts the bytes just produced.
		while (length > 0) {
			// Process iv with encryption algorithm.
			processBlock();
			// Determine how many bytes we may use from the buffer.
			k = Math.min(length, blockSize);
			// Loop through the bytes.
			for (j = 0; j < k; j++) {
				// Assign XOR result.
				b = buffer[j] ^ input[i++];
				// Provide b to bytes used for feed back.
				buffer[j] = (byte) b;
				// Assign to output.
				output[o++] = (byte) b;
				// Decrease amount of bytes we need to process "overall".
				length--;
			}
		}

		// Copy data as iv to iv buffer.
		System.arraycopy(buffer, 0, iv, 0, blockSize);
	}

	@Override
	protected void encryptStreamed(byte[] input, int index, int length, byte[] output, int outputIndex)
		throws Exception
	{
		// partialCount carries the position inside the current keystream block across calls; 0
		// means a fresh block must be generated from iv.
		while (length > 0) {
			// If we should actually encrypt something.
			if (partialCount == 0) {
				// Copy iv to state buffer.
				System.arraycopy(iv, 0, buffer, 0, blockSize);
				// Process data.
				processBlock();
			}

			// Calculate amount of bytes that we need to process at a given stage.
			int x = partialCount;
			// Bytes left in the current keystream block, e.g. blockSize 16 and partialCount 10
			// leave 6.
			int n = blockSize - x;

			// Determine how many bytes we may use from the buffer.
			if (n > length) {
				// Assign total size of buffer.
				n = length;
				// Increase amount of processed bytes too (so we actually know when to flush feedback back)
				partialCount += n;
			} else {
				// Else we must continue with a new block, update the IV here.
				updateIv(iv);
				// Reset counter.
				partialCount = 0;
			}

			// Uses x, the offset before partialCount was changed, so bytes continue from where the
			// previous call stopped.
			int p = x + n;
			for (int m = x; m < p; m++) {
				output[outputIndex++] = (byte) (buffer[m] ^ input[index++]);
			}
			length -= n;
		}
	}

	@Override
	protected void processPartialBlock(byte[] input, int index, int length, byte[] output, int outputIndex)
		throws Exception
	{
		// The buffer is resized to the exact input length, so processBlock sees one block of
		// exactly this call's length.
		if ((buffer == null) || buffer.length != length) {
			buffer = new byte[length];
		}
		System.arraycopy(input, index, buffer, 0, length);
		processBlock();
		System.arraycopy(buffer, 0, output, outputIndex, length);
	}

	@Override
	protected byte[] encryptCts(byte[] input, int index, int length)
		throws Exception
	{
		int i;
		// Sized with tailLength before processFullBlocks runs; the result array below is built to
		// the actual length.
		byte output[] = new byte[length + tailLength];
		int length2 = processFullBlocks(input, index, length, output, 0);
		// Checked after processFullBlocks, which sets tailLength.
		if (tailLength <= blockSize) {
			throw new Exception("CTS require the plaintext to be longer than one block.");
		}

		byte output3[] = new byte[blockSize];
		encryptCbc(ctsState, 0, blockSize, output3, 0);

		// Zero-fills ctsState from tailLength on, so the second block is the tail padded with
		// zeros.
		for (i = tailLength; i < ctsState.length; i++) {
			ctsState[i] = 0;
		}

		byte output2[] = new byte[blockSize];
		encryptCbc(ctsState, blockSize, blockSize, output2, 0);

		byte result[] = new byte[length2 + tailLength];
		System.arraycopy(output, 0, result, 0, length2);
		System.arraycopy(output2, 0, result, length2, output2.length);
		// Only the first tailLength - blockSize bytes of the earlier block are kept, so the
		// ciphertext is as long as the plaintext.
		System.arraycopy(output3, 0, result,
			length2 + output2.length, tailLength - blockSize);

		return result;
	}

	// Method used for block processing.
	protected abstract void processBlock()
		throws Exception;

	public void initialize(byte[] key, byte[] vector, int keySize)
		throws ValidationException
	{
	}

	// Method used to pad (if needed) and transform the given data.
	@Override
	public byte[] decryptWithPadding(byte[] input, int index, int length)
		throws Exception
	{
		// Guards the range before any copy; index + length can overflow int for very large values.
		if ((index + length) > input.length) {
			throw new Exception("Offset and length combination goes beyond bounds of array.");
		}
		// Streamed ciphers take any length and skip padding completely.
		if (this.streaming) {
			byte[] output = new byte[length];
			this.processPartialBlock(input, index, length, output, 0);
			return output;
		} else if (mode == 5) {
			return encryptCts(input, index, length);
		}

		// Variables.
		byte b = 0;

		// Needed in overall.
		int partial = (length % blockSize);

		// Padding is checked and applied unless mode 3 is active.
		boolean handlePadding = mode != 3;
		// Mode 3 handles no padding at all; modes 4 and 6 below also accept a partial final block
		// when padding is 1.
		if (handlePadding) {
			if (partial > 0 && padding == 1 &&
				mode != 4 &&
				mode != 6)
			{
				// Throw exception here.
				throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");
			} else if (padding != 1) {
				// Calculate padding length.
				int p = blockSize - partial;
				// Always true, since partial is below blockSize; a full extra block is added when
				// length is already aligned, e.g. 16 bytes with blockSize 16 gain 16.
				if (p > 0) {
					// Create output buffer large enough to hold input plus padding.
					byte[] processed = new byte[length + p];

					// Copy input to new buffer.
					System.arraycopy(input, index, processed, 0, length);

					// Determine range.
					b = (byte) 0;
					// Padding 2, 4 and 5 end with the pad length; padding 3 fills with zero.
					switch (padding) {
					case 2:
					case 4:
					case 5:
						b = (byte) (p);
						break;
					case 3:
						b = (byte) (0);
						break;
					}

					// Variables we might not yet have in the complete scope.
					byte[] fixedKey = null;
					// Padding 5 needs random filler and runs only when deprecated padding is
					// allowed.
					if (padding == 5) {
						if (DefaultData.allowWeakAlgorithms) {
							fixedKey = PathResolver.generateBytes(this.blockSize);
						} else {
							throw new ArchiveException(702, "ISO10126 is deprecated.");
						}
					}

					// The last pad byte always keeps b; only earlier bytes become zero (padding 4)
					// or random (padding 5).
					for (int i = length; i < (length + p); i++) {
						byte c = b;
						// On anything but the last character, we perform proper paddings.
						if (i < (length + p) - 1) {
							if (padding == 4) {
								c = (byte) 0;
							}
							if (padding == 5) {
								c = fixedKey[i % blockSize];
							}
						}
						processed[i] = c;
					}

					// Copy processed buffer back to input (and set new offset & length).
					input = processed;
					index = 0;
					length += p;
				}
			}
		}

		// Declare output variable.
		byte[] output = new byte[length];

		// Transform the contents.
		processData(input, index, length, output, 0);

		return output;
	}
}
