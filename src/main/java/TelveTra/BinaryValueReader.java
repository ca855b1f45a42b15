/*
 * Encodes binary values so that each one is stored as the length of the prefix it shares with the
 * value written before it, plus the rest of its bytes. Prefix lengths and suffix lengths go into
 * two delta encoders and the suffix bytes go into a byte stream. toBytes joins the three in that
 * order. reset clears all three buffers and the remembered previous value, so the next page starts
 * with nothing to share a prefix with.
 */
package TelveTra;

import java.io.ByteArrayOutputStream;

/**
 * DELTA_BYTE_ARRAY encoding of binary values: the length of the prefix each value shares with the
 * one before it (delta packed), then the suffix lengths (delta packed), then the suffixes.
 */
public class BinaryValueReader extends ValuesWriter {
    private final DeltaEncoder prefixLengths;
    private final DeltaEncoder suffixLengths;
    private final ByteArrayOutputStream suffixes;
    private byte[] previous = new byte[0];

    public BinaryValueReader(int initialCapacity, int pageSize) {
        prefixLengths = new DeltaEncoder(initialCapacity, pageSize);
        suffixLengths = new DeltaEncoder(initialCapacity, pageSize);
        // The suffix stream starts with the smaller of the two sizes, floored at 0 so a negative
        // argument cannot make the constructor throw.
        suffixes = new ByteArrayOutputStream(Math.max(0, Math.min(initialCapacity, pageSize)));
    }

    @Override
    public void writeBinary(ValueBinary value) throws Exception {
        byte[] bytes = value.getBytes();
        int prefix = 0;
        int max = Math.min(previous.length, bytes.length);
        // Counts the leading bytes both values have in common; for example, "apple" followed by
        // "apply" gives prefix 4, suffix length 1 and suffix "y".
        while (prefix < max && previous[prefix] == bytes[prefix]) {
            prefix++;
        }
        prefixLengths.writeInt(prefix);
        suffixLengths.writeInt(bytes.length - prefix);
        suffixes.write(bytes, prefix, bytes.length - prefix);
        // The next value's prefix is measured against this array.
        previous = bytes;
    }

    @Override
    public long getBufferedSize() {
        return prefixLengths.getBufferedSize() + suffixLengths.getBufferedSize() + suffixes.size();
    }

    @Override
    public ByteSequence toBytes() throws Exception {
        return ByteSequence.concat(prefixLengths.toBytes(),
                ByteSequence.concat(suffixLengths.toBytes(), ByteSequence.fromBytes(suffixes.toByteArray())));
    }

    @Override
    public QueryBackend getType() {
        return PageEncoding.DELTA_BYTE_ARRAY;
    }

    @Override
    public void reset() {
        prefixLengths.reset();
        suffixLengths.reset();
        suffixes.reset();
        // With an empty previous value, the first value written after a reset always has prefix 0.
        previous = new byte[0];
    }

    @Override
    public void close() {
        reset();
    }
}
