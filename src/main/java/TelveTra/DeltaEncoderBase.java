package TelveTra;

import java.io.ByteArrayOutputStream;

/**
 * DELTA_BINARY_PACKED encoding of ints and longs: a header (block size, miniblocks per block,
 * value count, first value), then blocks of deltas, each block as its zigzag varint minimum delta,
 * one bit width byte per miniblock and the miniblocks bit-packed at their widths. Subclasses
 * gather the deltas and flush the blocks into out.
 */
public abstract class DeltaEncoderBase extends ValuesWriter {

    /** Block layout: values per block, miniblocks per block and values per miniblock. */
    public static class BlockConfig {
        public final int blockSize;
        public final int miniBlockCount;
        public final int miniBlockSize;

        public BlockConfig(int blockSize, int miniBlockCount) {
            // Block sizes must be multiples of 128 and miniblocks hold multiples of 32: 128 with 4
            // miniblocks gives 32 each.
            if (blockSize <= 0 || blockSize % 128 != 0) {
                throw new IllegalArgumentException("Delta block size must be a multiple of 128, not " + blockSize);
            }
            // The remainder is checked first, so miniBlockSize below divides the block exactly.
            if (miniBlockCount <= 0 || blockSize % miniBlockCount != 0 || (blockSize / miniBlockCount) % 32 != 0) {
                throw new IllegalArgumentException("Delta miniblocks must hold a multiple of 32 values each");
            }
            this.blockSize = blockSize;
            this.miniBlockCount = miniBlockCount;
            this.miniBlockSize = blockSize / miniBlockCount;
        }

        /** The block size and miniblock count as unsigned varints, as the page header starts. */
        public ByteSequence toBytes() {
            // The page header goes on with the value count and first value, which this does not
            // write.
            return ByteSequence.concat(ByteSequence.fromVarInt(blockSize), ByteSequence.fromVarInt(miniBlockCount));
        }
    }

    protected final BlockConfig config;
    protected final ByteArrayOutputStream out;
    protected int valueCount;
    protected int deltaCount;
    protected byte[] miniBlockBuffer;
    protected int[] bitWidths;

    protected DeltaEncoderBase(int blockSize, int miniBlockCount, int initialCapacity, int pageSize) {
        this.config = new BlockConfig(blockSize, miniBlockCount);
        // ByteArrayOutputStream rejects a negative capacity, so a negative size is raised to 0.
        this.out = new ByteArrayOutputStream(Math.max(0, Math.min(initialCapacity, pageSize)));
        this.bitWidths = new int[miniBlockCount];
    }

    public abstract void writeValue(long value) throws Exception;

    /** The capacity taken by this writer. */
    public abstract long getSize();

    /** The header and every block written, flushing the open block first. */
    public abstract ByteSequence finish() throws Exception;

    /** The miniblocks needed for a number of deltas: the last one may be partly filled. */
    protected int countMiniBlocks(double deltas) {
        // Counted in double so the division rounds up: 33 deltas at 32 per miniblock need 2.
        return (int) Math.ceil(deltas / config.miniBlockSize);
    }

    protected void writeBitWidth(int miniBlock) {
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits; widths run 0 to 64.
        out.write(bitWidths[miniBlock]);
    }

    @Override
    public void writeInt(int value) throws Exception {
        writeValue(value);
    }

    @Override
    public void writeLong(long value) throws Exception {
        writeValue(value);
    }

    @Override
    public ByteSequence toBytes() throws Exception {
        // Finishes the writer, flushing the open block.
        return finish();
    }

    @Override
    public long getBufferedSize() {
        // Counts only the bytes already in out, not deltas still gathered in the open block.
        return out.size();
    }

    @Override
    public QueryBackend getType() {
        return PageEncoding.DELTA_BINARY_PACKED;
    }

    @Override
    public void reset() {
        // The block layout and the bit width array stay; only the bytes and counts go.
        out.reset();
        valueCount = 0;
        deltaCount = 0;
    }

    @Override
    public void close() throws java.io.IOException {
        // Nothing beyond the buffered bytes is released.
        reset();
    }
}
