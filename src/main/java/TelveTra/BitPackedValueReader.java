package TelveTra;

import java.io.IOException;

/**
 * RLE encoding of ints or booleans in a page: the RLE/bit-packing hybrid runs behind their length
 * as a 4-byte little-endian int. Used for repetition and definition levels and for booleans.
 */
public class BitPackedValueReader extends ValuesWriter {
    private final RleBitPackingEncoder encoder;

    public BitPackedValueReader(int bitWidth, int initialCapacity, int pageSize) {
        encoder = new RleBitPackingEncoder(bitWidth, initialCapacity, pageSize);
    }

    @Override
    public void writeInt(int value) throws IOException {
        encoder.writeValue(value);
    }

    @Override
    public void writeBoolean(boolean value) throws IOException {
        // true is stored as 1 and false as 0.
        encoder.writeValue(value ? 1 : 0);
    }

    @Override
    public long getBufferedSize() {
        return encoder.getBufferedSize();
    }

    @Override
    public ByteSequence toBytes() throws IOException {
        // The 4-byte prefix gives the size of the runs alone, not counting itself, so a reader can
        // find where the next data starts.
        ByteSequence runs = encoder.finish();
        return ByteSequence.concat(ByteSequence.fromFixedInt((int) runs.size()), runs);
    }

    @Override
    public QueryBackend getType() {
        return PageEncoding.RLE;
    }

    @Override
    public void reset() {
        encoder.reset();
    }

    @Override
    public void close() {
        encoder.close();
    }
}
