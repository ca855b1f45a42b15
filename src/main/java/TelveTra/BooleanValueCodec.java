/*
 * Packs booleans into bytes as they arrive. Full bytes go to the stream, while the partial byte
 * stays in current, and bits counts its used bits from 0 to 7.
 */
package TelveTra;

import java.io.ByteArrayOutputStream;

/**
 * PLAIN encoding of booleans: one bit each, eight to a byte, the first value in the lowest bit.
 */
public class BooleanValueCodec extends ValuesWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int current;
    private int bits;

    @Override
    public void writeBoolean(boolean value) {
        if (value) {
            current |= 1 << bits;
        }
        // After the eighth value the byte is written out. For example, true, false, true leaves
        // current 5 and bits 3.
        if (++bits == 8) {
            out.write(current);
            current = 0;
            bits = 0;
        }
    }

    @Override
    public long getBufferedSize() {
        // A partial byte counts as one whole byte, as in toBytes, which leaves its unused high
        // bits zero.
        return out.size() + (bits > 0 ? 1 : 0);
    }

    @Override
    public ByteSequence toBytes() {
        byte[] done = out.toByteArray();
        if (bits == 0) {
            return ByteSequence.fromBytes(done);
        }
        byte[] all = java.util.Arrays.copyOf(done, done.length + 1);
        all[done.length] = (byte) current;
        return ByteSequence.fromBytes(all);
    }

    @Override
    public QueryBackend getType() {
        return PageEncoding.PLAIN;
    }

    @Override
    public void reset() {
        out.reset();
        current = 0;
        bits = 0;
    }

    @Override
    public void close() {
        reset();
    }
}
