/*
 * Provides the shared buffers, flags and dispatch for block-cipher transforms whose per-mode work
 * is done by subclass methods. transformBlock checks bounds and sends everything to processStream
 * when streaming is set. Otherwise it trims most counts to whole blocks and hands them to
 * dispatchBlocks, which picks a method by the numeric mode and, for modes 3 and 4, by tagLength.
 * Mode 5 carries unprocessed input in pending between calls, so one message's calls must reach one
 * instance in order.
 */
package TelveTra;

abstract class BlockCipherBase implements Transform {

    protected boolean finalized = false;

    protected boolean initialized = false;

    protected int blockSize = 0;

    protected int macSize = 0;

    protected int tagLength = 0;

    protected byte[] workBuffer = null;

    protected byte[] keyBytes = null;

    /**
     * Code read by dispatchBlocks: 1 goes to processCbc, 2 to processEcb, 3 to OFB, 4 to CFB, 5 to
     * processBuffered and 6 to processCtr.
     */
    protected int mode = 2;

    protected int padding = 1;

    protected boolean streaming = false;

    /**
     * Input carried between processBuffered calls; two blocks is enough, because that method never
     * leaves more than two blocks behind.
     */
    protected byte[] pending = null;

    protected int pendingLength = 0;

    protected int reserved = 0;

    protected BlockCipherBase(byte[] key, int blockSize, int macSize, int cipherMode, int padding, int tagLen) {
        this.blockSize = blockSize;
        this.macSize = macSize;
        tagLength = tagLen;
        mode = cipherMode;
        this.padding = padding;
        // The key is cloned, so later changes to the caller's array do not reach this object.
        keyBytes = key != null ? key.clone() : null;
        workBuffer = new byte[this.blockSize];
        pending = new byte[this.blockSize * 2];
        pendingLength = 0;
        reserved = 0;
    }

    @Override
    public boolean isFinalized() {
        return finalized;
    }

    @Override
    public int getBlockSize() {
        return blockSize;
    }

    @Override
    public int getMacSize() {
        return macSize;
    }

    @Override
    public int transformBlock(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
        if (offset + count > input.length)
            throw new Exception("Input offset and length combination goes beyond bounds of array.");
        if (outOffset + count > output.length)
            throw new Exception("Output offset and length combination goes beyond bounds of array.");

        // Streaming transforms take any byte count and always report the full count as done.
        if (streaming) {
            processStream(input, offset, count, output, outOffset);
            return count;
        }

        // Except in OFB (3), CFB (4), and CTR (6) with padding 1, count is rounded down to whole
        // blocks. For example, 37 bytes with 16-byte blocks becomes 32, and the last 5 bytes are
        // not processed in this call.
        if (mode != 4 && mode != 3) {
            if (mode == 6 && padding == 1) {

            } else {
                count = count / blockSize * blockSize;
            }
        }
        return dispatchBlocks(input, offset, count, output, outOffset);
    }

    public int dispatchBlocks(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
        if (mode == 2) {
            processEcb(input, offset, count, output, outOffset);
        } else if (mode == 1) {
            processCbc(input, offset, count, output, outOffset);
        } else if (mode == 3) {
            // A tagLength of 8 selects the 8-bit feedback variant; any other value uses the
            // full-block one.
            if (tagLength == 8) {
                processOfb8(input, offset, count, output, outOffset);
            } else {
                processOfb(input, offset, count, output, outOffset);
            }
        } else if (mode == 4) {
            if (tagLength == 8) {
                processCfb8(input, offset, count, output, outOffset);
            } else {
                processCfb(input, offset, count, output, outOffset);
            }
        } else if (mode == 5) {
            // Only mode 5 returns how many bytes it actually wrote; the other branches return the
            // count they were given.
            return processBuffered(input, offset, count, output, outOffset);
        } else if (mode == 6) {
            processCtr(input, offset, count, output, outOffset);
        }
        return count;
    }

    // Holds back the last two blocks and processes only the whole blocks before them.
    protected int processBuffered(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception {
        // Steps encryptLen up by whole blocks until at most two blocks of the combined input
        // remain. With 16-byte blocks, 10 pending and 40 new bytes, the total is 50, encryptLen
        // stops at 32 and 18 bytes are kept.
        int encryptLen;
        for (encryptLen = 0; pendingLength + count - encryptLen > 2*blockSize;
             encryptLen += blockSize) {
        }
        if (encryptLen > 0) {
            // Pending bytes go first, so the output keeps the input order across calls.
            byte[] buffer = new byte[pendingLength + count];
            System.arraycopy(pending, 0, buffer, 0, pendingLength);
            System.arraycopy(input, offset, buffer, pendingLength, count);
            processCbc(buffer, 0, encryptLen, output, outOffset);
            // The unprocessed tail, at most two blocks, becomes the new pending content.
            pendingLength = buffer.length - encryptLen;
            System.arraycopy(buffer, encryptLen, pending, 0, pendingLength);
        } else {
            System.arraycopy(input, offset, pending, pendingLength, count);
            pendingLength += count;
        }
        return encryptLen;
    }


    /**
     * Treats data as a big-endian counter: adds 1 to the last byte and carries left while a byte
     * wraps to 0. For example, {0x00, 0xFF} becomes {0x01, 0x00}, and all 0xFF bytes wrap to all
     * zeros.
     */
    protected void incrementCounter(byte[] data) {
        for (int i = data.length - 1; i >= 0; i--) {
            data[i] = (byte) ((data[i] + 1) & 0xFF);
            if (data[i] != 0) return;
        }
    }

    protected abstract void processEcb(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception;

    protected abstract void processCbc(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception;

    protected abstract void processOfb(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception;

    protected abstract void processOfb8(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception;

    protected abstract void processCfb(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception;

    protected abstract void processCfb8(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception;

    protected abstract void processStream(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception;

    protected abstract byte[] transformFinal(byte[] input, int offset, int count) throws Exception;

    protected abstract void processCtr(byte[] input, int offset, int count, byte[] output, int outOffset) throws Exception;
}
