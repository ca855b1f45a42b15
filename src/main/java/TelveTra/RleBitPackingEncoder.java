package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The RLE/bit-packing hybrid encoding of small ints (levels, dictionary ids, booleans): a value
 * repeated at least eight times becomes an RLE run (varint count&lt;&lt;1, then the value in
 * ceil(bitWidth/8) bytes), other values go in bit-packed runs of groups of eight (varint
 * groups&lt;&lt;1|1, then the packed groups). finish gives the runs without a length prefix.
 */
public class RleBitPackingEncoder {
    private final int bitWidth;
    private final BitPacker packer;
    private final Buffer out;
    private final long[] buffered = new long[8];
    private final byte[] packed;
    private int bufferedCount;
    private int previous;
    private int repeatCount;
    private int groupCount;
    /** Where the header byte of the open bit-packed run is, or -1 when none is open. */
    private int runHeader = -1;

    public RleBitPackingEncoder(int bitWidth, int initialCapacity, int pageSize) {
        this.bitWidth = bitWidth;
        this.packer = new FactoryHolder.DocumentModelFactory().newPacker(bitWidth);
        // Eight values of bitWidth bits pack into exactly bitWidth bytes: at width 3, 24 bits make
        // 3 bytes.
        this.packed = new byte[bitWidth];
        // Starts at the smaller of the two sizes but at least 16 bytes; the buffer grows as
        // needed.
        this.out = new Buffer(Math.max(16, Math.min(initialCapacity, pageSize)));
    }

    public void writeValue(int value) throws IOException {
        if (value == previous) {
            ++repeatCount;
            // From the eighth equal value on, the value is counted, not buffered.
            if (repeatCount >= 8) {
                // already part of an RLE run
                return;
            }
        } else {
            // A different value first writes out a pending RLE run, then starts its own count.
            if (repeatCount >= 8) {
                writeRleRun();
            }
            repeatCount = 1;
            previous = value;
        }
        buffered[bufferedCount++] = value;
        if (bufferedCount == 8) {
            writeOrAppendBitPackedRun();
        }
    }

    private void writeOrAppendBitPackedRun() {
        // a bit-packed run header is one byte, so it holds at most 63 groups
        if (groupCount >= 63) {
            endBitPackedRun();
        }
        // Opens a run with a placeholder header byte, filled in by endBitPackedRun once the group
        // count is known.
        if (runHeader == -1) {
            out.write(0);
            runHeader = out.size() - 1;
        }
        packer.pack(buffered, 0, packed, 0);
        out.write(packed, 0, packed.length);
        bufferedCount = 0;
        // Repeats counted so far went out with the group, so the count starts over.
        repeatCount = 0;
        ++groupCount;
    }

    private void endBitPackedRun() {
        if (runHeader == -1) {
            return;
        }
        // groups<<1 with low bit 1 marks a bit-packed run, so 5 groups give 11.
        out.set(runHeader, (groupCount << 1) | 1);
        runHeader = -1;
        groupCount = 0;
    }

    private void writeRleRun() throws IOException {
        endBitPackedRun();
        // Low bit 0 marks an RLE run, so 10 repeats give 20.
        VarIntUtil.writeVarInt(repeatCount << 1, out);
        // Little-endian, ceil(bitWidth/8) bytes: width 9 writes 2.
        for (int i = 0; i < (bitWidth + 7) / 8; i++) {
            out.write((previous >>> (8 * i)) & 0xFF);
        }
        repeatCount = 0;
        bufferedCount = 0;
    }

    /** Ends the open run and gives every run written so far. */
    public ByteSequence finish() throws IOException {
        if (repeatCount >= 8) {
            writeRleRun();
        } else if (bufferedCount > 0) {
            // A partial group is padded to eight with zeros, which read back as values, so the
            // real count must come from elsewhere.
            for (int i = bufferedCount; i < 8; i++) {
                buffered[i] = 0;
            }
            writeOrAppendBitPackedRun();
            endBitPackedRun();
        } else {
            endBitPackedRun();
        }
        return ByteSequence.fromBytes(out.toByteArray());
    }

    public long getBufferedSize() {
        return out.size();
    }

    /**
     * Keeps bitWidth, the packer and the buffer's capacity; only the written bytes and state are
     * dropped.
     */
    public void reset() {
        out.reset();
        previous = 0;
        bufferedCount = 0;
        repeatCount = 0;
        groupCount = 0;
        runHeader = -1;
    }

    public void close() {
        reset();
    }

    /** A byte buffer whose bytes can be set after they are written. */
    private static class Buffer extends ByteArrayOutputStream {
        Buffer(int size) {
            super(size);
        }

        void set(int index, int value) {
            // Writes into ByteArrayOutputStream's protected array; the index must be below size().
            buf[index] = (byte) value;
        }
    }
}
