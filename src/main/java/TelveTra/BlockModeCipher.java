/*
 * Implements the chaining and feedback modes of a block cipher on top of one abstract step,
 * encryptBlock, which transforms the shared buffer array in place. Each mode copies data into
 * buffer, calls that step, and copies or XORs the result out. The iv array carries chaining state
 * between calls: the CBC path replaces it with each consumed input block, and the feedback modes
 * copy their final register back into it so a later call continues where this one stopped. doFinal
 * picks a path from mode, padding and the streaming flag, checks block alignment, runs processAll
 * and strips padding, while ctsEncrypt rebuilds the last two blocks for CTS.
 */
package TelveTra;

abstract class BlockModeCipher extends BaseCipher {
  protected BlockModeCipher(byte[] key, int keyBits, int blockBits, int mode, int padding, int feedbackBits) {
    super(key, keyBits, blockBits, mode, padding, feedbackBits);
  }

  /**
   * Treats each block on its own: copy blockSize bytes into buffer, transform them, copy them out.
   * remaining drops by a whole block per pass, so callers pass a multiple of blockSize; a 48-byte
   * input with 16-byte blocks makes three passes.
   */
  @Override
  protected void ecbBlocks(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
    int inPos = inputOffset;
    int remaining = length;
    int outPos = outputOffset;
    while (remaining > 0) {
      System.arraycopy(input, inPos, this.buffer, 0, this.blockSize);
      inPos += this.blockSize;
      encryptBlock();
      System.arraycopy(this.buffer, 0, output, outPos, this.blockSize);
      outPos += this.blockSize;
      remaining -= this.blockSize;
    }
  }

  /**
   * Subclass step that transforms the blockSize bytes held in buffer in place; every mode here
   * reads its result back out of buffer afterwards.
   */
  protected abstract void encryptBlock() throws Exception;

  /**
   * Each input block is transformed, XORed with iv, and then becomes the new iv for the next
   * block, so blocks must be fed in order.
   */
  @Override
  protected void cbcDecryptBlocks(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
    int inPos = inputOffset;
    int remaining = length;
    int outPos = outputOffset;
    while (remaining > 0) {
      System.arraycopy(input, inPos, this.buffer, 0, this.blockSize);
      encryptBlock();
      for (int index = 0; index < this.blockSize; index++) {
        // iv[index] is used before the same position is overwritten with the input byte, so each
        // byte is XORed with the previous block's value; inPos advances inside this loop.
        this.buffer[index] ^= this.iv[index];
        this.iv[index] = input[inPos++];
      }
      System.arraycopy(this.buffer, 0, output, outPos, this.blockSize);
      outPos += this.blockSize;
      remaining -= this.blockSize;
    }
  }

  /**
   * Output feedback: buffer starts as iv and is transformed again each round with no input mixed
   * in, so the keystream depends only on the key and iv.
   */
  @Override
  protected void ofbBlocks(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
    int inPos = inputOffset;
    int remaining = length;
    int outPos = outputOffset;
    System.arraycopy(this.iv, 0, this.buffer, 0, this.blockSize);
    while (remaining > 0) {
      encryptBlock();
      // With 20 bytes left and 16-byte blocks, the first round uses 16 keystream bytes and the
      // second only 4.
      int count = Math.min(remaining, this.blockSize);
      int index = 0;
      while (index < count) {
        output[outPos++] = (byte) (this.buffer[index] ^ input[inPos]);
        index++;
        inPos++;
        remaining--;
      }
    }
    // Saves the register so the next call resumes the keystream; unused bytes of a short final
    // round are not carried over, because the next call transforms the register again.
    System.arraycopy(this.buffer, 0, this.iv, 0, this.blockSize);
  }

  /**
   * One-byte output feedback: for each input byte the register is transformed, its first byte
   * masks the input, and the register shifts left one byte with that keystream byte entering at
   * the end.
   */
  @Override
  protected void ofb8Blocks(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
    int inPos = inputOffset;
    int remaining = length;
    int outPos = outputOffset;
    System.arraycopy(this.iv, 0, this.buffer, 0, this.blockSize);
    // previous keeps the register as it was before the transform, because the shift must use those
    // bytes while buffer now holds the transformed ones.
    byte[] previous = new byte[this.blockSize];
    while (remaining > 0) {
      System.arraycopy(this.buffer, 0, previous, 0, this.blockSize);
      encryptBlock();
      output[outPos] = (byte) (this.buffer[0] ^ input[inPos]);
      outPos++;
      inPos++;
      remaining--;
      // The last slot is written first; the copy below only fills slots 0 to blockSize - 2, so it
      // does not overwrite it. With 16-byte blocks, previous[1..15] lands in buffer[0..14] and the
      // keystream byte in buffer[15].
      this.buffer[this.blockSize - 1] = this.buffer[0];
      System.arraycopy(previous, 1, this.buffer, 0, this.blockSize - 1);
    }
    System.arraycopy(this.buffer, 0, this.iv, 0, this.blockSize);
  }

  /**
   * Same shift register as ofb8Blocks, except that the consumed input byte, not the keystream
   * byte, enters the register's last slot.
   */
  @Override
  protected void cfb8DecryptBlocks(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
    int inPos = inputOffset;
    int remaining = length;
    int outPos = outputOffset;
    System.arraycopy(this.iv, 0, this.buffer, 0, this.blockSize);
    byte[] previous = new byte[this.blockSize];
    while (remaining > 0) {
      System.arraycopy(this.buffer, 0, previous, 0, this.blockSize);
      encryptBlock();
      output[outPos] = (byte) (this.buffer[0] ^ input[inPos]);
      // Must read input[inPos] before inPos advances; feeding back the input byte is what makes
      // the register follow the incoming data.
      this.buffer[this.blockSize - 1] = input[inPos];
      outPos++;
      inPos++;
      remaining--;
      System.arraycopy(previous, 1, this.buffer, 0, this.blockSize - 1);
    }
    System.arraycopy(this.buffer, 0, this.iv, 0, this.blockSize);
  }

  /**
   * The transformed register masks up to blockSize input bytes, and each consumed input byte
   * replaces the register byte at the same position, so the next round transforms the previous
   * input block.
   */
  @Override
  protected void cfbDecryptBlocks(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
    int inPos = inputOffset;
    int remaining = length;
    int outPos = outputOffset;
    System.arraycopy(this.iv, 0, this.buffer, 0, this.blockSize);
    while (remaining > 0) {
      encryptBlock();
      int count = Math.min(remaining, this.blockSize);
      int index = 0;
      while (index < count) {
        output[outPos] = (byte) (this.buffer[index] ^ input[inPos]);
        // buffer[index] is replaced only after it was used above; in a short final block only the
        // first count positions change before the register is saved.
        this.buffer[index] = input[inPos];
        outPos++;
        inPos++;
        index++;
        remaining--;
      }
    }
    System.arraycopy(this.buffer, 0, this.iv, 0, this.blockSize);
  }

  /**
   * Transforms exactly length bytes in one call, reallocating buffer when its length differs so
   * the subclass step sees a buffer as long as the data; doFinal uses this for the streaming case.
   */
  @Override
  protected void processPartialBlock(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
    if (this.buffer == null || this.buffer.length != length) {
      this.buffer = new byte[length];
    }
    System.arraycopy(input, inputOffset, this.buffer, 0, length);
    encryptBlock();
    System.arraycopy(this.buffer, 0, output, outputOffset, length);
  }

  /**
   * processBlocks writes the body and returns its length; lastInput is then read as one full block
   * followed by ctsSize - blockSize extra bytes. These pass through cbcDecryptBlocks twice with
   * swapped tails, and the results are appended second block first, then the first block cut to
   * the extra byte count.
   */
  @Override
  protected byte[] ctsEncrypt(byte[] input, int inputOffset, int length) throws Exception {
    byte[] processed = new byte[length + this.ctsSize];
    int processedLength = processBlocks(input, inputOffset, length, processed, 0);
    // The check follows processBlocks; at ctsSize of blockSize or less there is no partial tail
    // and an exception is raised.
    if (this.ctsSize <= this.blockSize) {
      throw new Exception("CTS require the cipher text to be longer than one block.");
    }
    // The first pass needs a temporary iv made of the extra bytes padded with zeros to a full
    // block, so the caller's iv is saved here and restored before the second pass.
    byte[] savedIv = new byte[this.blockSize];
    System.arraycopy(this.iv, 0, savedIv, 0, this.blockSize);
    System.arraycopy(this.lastInput, this.blockSize, this.iv, 0, this.ctsSize - this.blockSize);
    for (int index = this.ctsSize - this.blockSize; index < this.blockSize; index++) {
      this.iv[index] = 0;
    }
    byte[] firstBlock = new byte[this.blockSize];
    cbcDecryptBlocks(this.lastInput, 0, this.blockSize, firstBlock, 0);
    System.arraycopy(savedIv, 0, this.iv, 0, this.blockSize);
    // With 16-byte blocks and ctsSize 20, mixedBlock takes lastInput bytes 16 to 19 into positions
    // 0 to 3 and firstBlock bytes 4 to 15 into positions 4 to 15.
    byte[] mixedBlock = new byte[this.blockSize];
    System.arraycopy(this.lastInput, this.blockSize, mixedBlock, 0, this.ctsSize - this.blockSize);
    System.arraycopy(firstBlock, this.ctsSize - this.blockSize, mixedBlock, this.ctsSize - this.blockSize, (2 * this.blockSize) - this.ctsSize);
    byte[] secondBlock = new byte[this.blockSize];
    cbcDecryptBlocks(mixedBlock, 0, this.blockSize, secondBlock, 0);
    // Sized processedLength + ctsSize: the body, then 16 bytes of secondBlock and 4 bytes of
    // firstBlock in the example above.
    byte[] result = new byte[processedLength + this.ctsSize];
    System.arraycopy(processed, 0, result, 0, processedLength);
    System.arraycopy(secondBlock, 0, result, processedLength, secondBlock.length);
    System.arraycopy(firstBlock, 0, result, processedLength + secondBlock.length, this.ctsSize - this.blockSize);
    return result;
  }

  /**
   * Each round transforms a copy of iv, XORs up to blockSize input bytes, and calls updateIv
   * before the next round; remaining drops by count, so a short tail ends the loop.
   */
  @Override
  protected void cfbEncryptBlocks(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
    int inPos = inputOffset;
    int remaining = length;
    int outPos = outputOffset;
    while (remaining > 0) {
      System.arraycopy(this.iv, 0, this.buffer, 0, this.blockSize);
      encryptBlock();
      int count = this.blockSize;
      if (remaining < this.blockSize) {
        count = remaining;
      }
      for (int index = 0; index < count; index++) {
        output[outPos] = (byte) (this.buffer[index] ^ input[inPos]);
        outPos++;
        inPos++;
      }
      remaining -= count;
      updateIv(this.iv);
    }
  }

  public void initialize(byte[] key, byte[] initVector, byte[] extra, int option) throws ValidationException {
  }

  /**
   * Streaming transforms the data in one step, mode 5 goes through ctsEncrypt, and every other
   * mode runs processAll and then strips padding unless mode is 3.
   */
  @Override
  public byte[] doFinal(byte[] input, int offset, int length) throws Exception {
    if (offset + length > input.length) {
      throw new Exception("Offset and length combination goes beyond bounds of array.");
    }
    if (this.streaming) {
      byte[] output = new byte[length];
      processPartialBlock(input, offset, length, output, 0);
      return output;
    }
    if (this.mode == 5) {
      return ctsEncrypt(input, offset, length);
    }
    // Only mode 3, and modes 4 and 6 with padding 1, accept a length that is not a whole number of
    // blocks; the rest reject, for example, 20 bytes with 16-byte blocks.
    boolean requiresFullBlocks = true;
    if (this.mode == 3) {
      requiresFullBlocks = false;
    } else if (this.mode == 4 && this.padding == 1) {
      requiresFullBlocks = false;
    } else if (this.mode == 6 && this.padding == 1) {
      requiresFullBlocks = false;
    }
    if (requiresFullBlocks && length % this.blockSize != 0) {
      throw new Exception("Length must be a multiple of InputBlockSize.");
    }
    byte[] output = new byte[length];
    processAll(input, offset, length, output, 0);
    if (this.mode != 3) {
      // Padding 2, 4 and 5 read the pad length from the last byte, padding 3 counts trailing zero
      // bytes, and any other value leaves padLength at 0 so nothing is trimmed.
      int padLength = 0;
      switch (this.padding) {
        case 2:
        case 4:
          // Java bytes are signed, so a last byte of 0x80 or above gives a negative length and
          // fails the range check. 16 output bytes ending in 0x04 trim to 12.
          padLength = output[output.length - 1];
          break;
        case 5:
          padLength = output[output.length - 1];
          break;
        case 3:
          // Stops at the first nonzero byte or when every byte is zero; in that case padLength
          // equals output.length and the result is empty.
          while (output.length > padLength && output[output.length - (1 + padLength)] == 0) {
            padLength++;
          }
          break;
      }
      if (padLength < 0 || padLength > output.length) {
        throw new ValidationException("Invalid padding. This may be an indication that the key is incorrect.");
      }
      if (padLength > 0) {
        byte[] trimmed = new byte[output.length - padLength];
        System.arraycopy(output, 0, trimmed, 0, trimmed.length);
        output = trimmed;
      }
    }
    return output;
  }
}
