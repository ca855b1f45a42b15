package TelveTra;

import java.io.ByteArrayOutputStream;

/**
 * PLAIN encoding of FIXED_LEN_BYTE_ARRAY (and INT96) values: the bytes of each value with no
 * length, every value being exactly the column's length.
 */
public class FixedLengthPlainWriter extends ValuesWriter {
    private final int length;
    private final ByteArrayOutputStream out;

    public FixedLengthPlainWriter(int length, int initialCapacity, int pageSize) {
        this.length = length;
        out = new ByteArrayOutputStream(Math.max(0, Math.min(initialCapacity, pageSize)));
    }

    @Override
    public void writeBinary(ValueBinary value) throws ProcessingException {
        if (value.size() != length) {
            throw new ProcessingException("", "Fixed length byte array value has " + value.size() + " bytes, the column takes " + length + ".");
        }
        out.write(value.getBytes(), 0, length);
    }

    @Override
    public long getBufferedSize() {
        return out.size();
    }

    @Override
    public ByteSequence toBytes() {
        return ByteSequence.fromBytes(out.toByteArray());
    }

    @Override
    public QueryBackend getType() {
        return PageEncoding.PLAIN;
    }

    @Override
    public void reset() {
        out.reset();
    }

    @Override
    public void close() {
        out.reset();
    }
}
