package TelveTra;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer with a read window: bytes are written or appended at the limit, and the
 * content runs from offset (the position) to limit. Offsets and indexes are absolute indexes into
 * the backing array, which array() hands out without copying.
 */
public class Binary {
    private byte[] data;
    private int offset;
    private int limit;

    public Binary() {
        // Zero capacity: the first append grows the array to exactly the bytes it writes.
        this(0);
    }

    /**
     * An empty buffer with room for capacity bytes.
     */
    public Binary(int capacity) {
        this.data = new byte[capacity];
    }

    /**
     * Wraps the array without copying; the content is all of it.
     */
    public Binary(byte[] data) {
        // The array is shared: writes to it show through this buffer, and the reverse, until an
        // append has to grow it.
        this(data, 0, data.length);
    }

    /**
     * Wraps the array without copying; the content is the length bytes from offset.
     */
    public Binary(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.limit = offset + length;
    }

    /**
     * The text's UTF-8 bytes.
     */
    public Binary(String text) {
        this(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] array() {
        return data;
    }

    public byte[] getData() {
        return array();
    }

    public int offset() {
        return offset;
    }

    public int getOffset() {
        return offset();
    }

    public int limit() {
        return limit;
    }

    /**
     * Neither setter checks its value; callers keep offset at most limit, and limit at most the
     * array length.
     */
    public void setPosition(int position) {
        this.offset = position;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Takes the array as the whole content, without copying.
     */
    public void setData(byte[] data) {
        this.data = data;
        this.offset = 0;
        this.limit = data.length;
    }

    /**
     * Appends length bytes of b from off at the limit, growing the backing array as needed.
     */
    public void append(byte[] b, int off, int length) {
        if (limit + length > data.length) {
            // Grows to the larger of the needed size and double the old size: a 10-byte array with
            // limit 8 and an append of 5 grows to 20.
            data = Arrays.copyOf(data, Math.max(limit + length, data.length * 2));
        }
        // Appends at the limit whatever the offset is; bytes before the offset stay in the array.
        System.arraycopy(b, off, data, limit, length);
        limit += length;
    }

    public void write(byte[] b) {
        append(b, 0, b.length);
    }

    public void write(byte[] b, int off, int length) {
        append(b, off, length);
    }

    /**
     * A copy of every byte up to the limit, from index 0, so that absolute offsets into this
     * buffer also hold in the copy.
     */
    public byte[] toByteArray() {
        // Bytes before the offset are included, so the copy may hold more than the content.
        return Arrays.copyOf(data, limit);
    }

    public byte[] toBytes() {
        return toByteArray();
    }

    /**
     * A copy of the bytes from index start up to, not including, index end.
     */
    public byte[] getBytes(int start, int end) {
        return Arrays.copyOfRange(data, start, end);
    }

    public String decode(int start, int length, Charset charset) {
        return new String(data, start, length, charset);
    }
}
