/*
 * Appends each value's little-endian bytes to a single growing in-memory buffer. getBufferedSize
 * reports that buffer's size and toBytes returns a copy of it; reset and close both empty it for
 * the next page.
 */
package TelveTra;

import java.io.ByteArrayOutputStream;

/**
 * PLAIN encoding: numbers little-endian at their full width, binary values as a 4-byte
 * little-endian length followed by the bytes.
 */
public class PlainValuesWriter extends ValuesWriter {
    protected final ByteArrayOutputStream out;

    public PlainValuesWriter(int initialCapacity, int pageSize) {
        // The starting capacity is the smaller of the two sizes, floored at zero because
        // ByteArrayOutputStream rejects a negative size: (1024, 256) gives 256 and (-5, 100) gives
        // 0.
        out = new ByteArrayOutputStream(Math.max(0, Math.min(initialCapacity, pageSize)));
    }

    private void writeLittleEndian(long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Byte i holds bits 8i to 8i+7, lowest byte first; an int is sign-extended to long,
            // but only its low bytes are written, so writeInt(-2) gives FE FF FF FF.
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    @Override
    public void writeInt(int value) {
        writeLittleEndian(value, 4);
    }

    @Override
    public void writeLong(long value) {
        writeLittleEndian(value, 8);
    }

    @Override
    public void writeFloat(float value) {
        writeLittleEndian(Float.floatToIntBits(value), 4);
    }

    @Override
    public void writeDouble(double value) {
        writeLittleEndian(Double.doubleToLongBits(value), 8);
    }

    @Override
    public void writeBinary(ValueBinary value) throws ProcessingException {
        // The prefix is taken from size(), the same count of bytes that is then copied.
        writeLittleEndian(value.size(), 4);
        out.write(value.getBytes(), 0, value.size());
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
