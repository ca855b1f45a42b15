/*
 * Delta-encodes a stream of long values. The first value is kept whole, and each later value is
 * stored as its difference from the one before. Deltas are collected into blocks. Each full block
 * is written as its minimum delta, one bit width per mini block, and then the bit-packed deltas
 * after that minimum is subtracted. finish flushes any partial block and prepends a header of
 * config bytes, the value count and the first value to the buffered output.
 */
package TelveTra;

import java.io.IOException;
import java.util.ArrayList;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class DeltaEncoder extends DeltaEncoderBase {
    private long[] deltas;
    private long firstValue = 0L;
    private long previous = 0L;
    private long minDelta = Long.MAX_VALUE;

    public DeltaEncoder(int byteWidth, int pageWriteChecksumEnabled) {
        // The defaults are 128 deltas per block, split into 4 mini blocks.
        this(128, 4, byteWidth, pageWriteChecksumEnabled);
    }

    public DeltaEncoder(int blockSize, int miniBlockCount, int byteWidth, int pageWriteChecksumEnabled) {
        super(blockSize, miniBlockCount, byteWidth, pageWriteChecksumEnabled);
        this.deltas = new long[this.config.blockSize];
        // Packing miniBlockSize values at 64 bits each needs miniBlockSize*8 bytes, so this buffer
        // is always large enough.
        this.miniBlockBuffer = new byte[this.config.miniBlockSize * 64];
    }

    @Override
    public void writeValue(long value) throws Exception {
        ++this.valueCount;
        // The first value yields no delta, so n values give n-1 deltas.
        if (this.valueCount == 1) {
            this.firstValue = value;
            this.previous = this.firstValue;
        } else {
            // For the values 10, 13 and 11 the deltas are 3 and -2, and minDelta becomes -2.
            long delta = value - this.previous;
            this.previous = value;
            this.deltas[this.deltaCount++] = delta;
            if (delta < this.minDelta) {
                this.minDelta = delta;
            }

            if (this.config.blockSize == this.deltaCount) {
                this.flushBlock();
            }

        }
    }

    private void flushBlock() throws Exception {
        for(int i = 0; i < this.deltaCount; ++i) {
            // Subtracting the minimum makes every delta non-negative: 3 and -2 become 5 and 0.
            this.deltas[i] -= this.minDelta;
        }

        this.writeMinDelta();
        int miniBlocksToFlush = this.countMiniBlocks((double) this.deltaCount);
        this.computeBitWidths(miniBlocksToFlush);

        // A width is written for every mini block slot, even in a partial block with fewer filled
        // mini blocks.
        for(int i = 0; i < this.config.miniBlockCount; ++i) {
            this.writeBitWidth(i);
        }

        for(int i = 0; i < miniBlocksToFlush; ++i) {
            int currentBitWidth = this.bitWidths[i];
            int outIndex = 0;
            BitPacker packer = (new FactoryHolder.DocumentModelFactory()).newPacker(currentBitWidth);
            // each pack call encodes eight deltas
            for(int j = i * this.config.miniBlockSize; j < (i + 1) * this.config.miniBlockSize; j += 8) {
                packer.pack(this.deltas, j, this.miniBlockBuffer, outIndex);
                // Eight deltas at w bits take exactly w bytes, so at width 3 each pack call adds 3
                // bytes.
                outIndex += currentBitWidth;
            }
            this.out.write(this.miniBlockBuffer, 0, outIndex);
        }
        // Clearing these lets the next block compute its own minimum from scratch.
        this.minDelta = Long.MAX_VALUE;
        this.deltaCount = 0;
    }

    private void writeMinDelta() throws Exception {
		try {
			BytesUtil.writeLong(this.minDelta, this.out);
		} catch (Exception ex) {
			throw new ProcessingException("", "can not write min delta for block" + StringUtils2.getErrorMessage(ex));
		}
    }

    private void computeBitWidths(int miniBlocksToFlush) {
        for(int i = 0; i < miniBlocksToFlush; ++i) {
            long mask = 0L;
            int start = i * this.config.miniBlockSize;
            // The end is clipped to deltaCount so that only deltas of this block set the width;
            // ORing 5 and 0 gives 5, binary 101, which needs 3 bits.
            int end = Math.min((i + 1) * this.config.miniBlockSize, this.deltaCount);
            for(int j = start; j < end; ++j) {
                mask |= this.deltas[j];
            }
            this.bitWidths[i] = 64 - BytesUtil.leadingZeros(mask);
        }
    }

    @Override
    public long getSize() {
        throw new NotImplementedException();
    }

    @Override
    public ByteSequence finish() throws Exception {
        // Deltas left over from a partial block are flushed before the header is assembled.
        if(this.deltaCount != 0) {
            this.flushBlock();
        }

        // The output layout is config bytes, then the value count as a varint, the signed first
        // value, and the block data.
        ArrayList output = new ArrayList<>();
        output.add(this.config.toBytes());
        output.add(ByteSequence.fromVarInt(this.valueCount));
        output.add(ByteSequence.fromSignedLong(this.firstValue));
        output.add(ByteSequence.fromBuffer(this.out));
        return new ByteSequence.Concat(output);
    }

    @Override
    public void reset() {
        super.reset();
        // minDelta is restored to its sentinel so a reused encoder finds each block's real
        // minimum.
        this.minDelta = Long.MAX_VALUE;
    }

    @Override
    public void close() throws IOException {
        super.close();
        this.minDelta = Long.MAX_VALUE;
    }
}
