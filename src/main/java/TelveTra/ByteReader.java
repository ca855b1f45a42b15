/*
 * Reads big- and little-endian integers and raw bytes from a byte array through one cursor that
 * each read advances, so consecutive calls consume consecutive bytes. setPosition and getPosition
 * let a caller save or move that cursor, and getBuffer returns the array itself.
 */
package TelveTra;

/**
 * Internal class to read numeric values from byte array.
 */
class ByteReader {

    /** The data buffer. */
    private final byte[] buffer;

    /** The current read position. */
    private int position;

    /** The limit of the read position. */
    private final int limit;

    protected ByteReader(byte[] buf, int pos, int length) {
        this.buffer = buf;
        this.position = pos;
        // limit is the exclusive end position, pos + length; the read methods shown advance
        // position without comparing it to limit, so only the array bounds stop a read.
        this.limit = position + length;
    }

    protected void setPosition(int pos) {
        this.position = pos;
    }

    protected int getPosition() {
        return position;
    }

    protected byte[] getBuffer() {
        return buffer;
    }

    protected int readSignedByte() {
        // The byte is sign-extended, so 0xFF comes back as -1.
        return buffer[position++];
    }

    protected int readUnsignedShortBE() {
        // Masking each byte with 0xFF stops sign extension before shifting; the bytes 0x01 0x02
        // give 258.
        int ret = ((buffer[position] & 0xFF) << 8) | (buffer[position + 1] & 0xFF);
        position += 2;
        return ret;
    }

    protected int readUnsignedShortLE() {
        // The same bytes 0x01 0x02 read little-endian give 513.
        int ret = (buffer[position] & 0xFF) | ((buffer[position + 1] & 0xFF) << 8);
        position += 2;
        return ret;
    }

    protected int readUnsignedMediumBE() {
        int ret = ((buffer[position] & 0xFF) << 16) |
                  ((buffer[position + 1] & 0xFF) << 8 ) |
                  (buffer[position + 2] & 0xFF);
        position += 3;
        return ret;
    }

    protected int readIntBE() {
        // A first byte of 0x80 or more lands in bit 31, so the result is negative.
        int ret = ((buffer[position] & 0xFF) << 24) |
                ((buffer[position + 1] & 0xFF) << 16) |
                ((buffer[position + 2] & 0xFF) << 8) |
                (buffer[position + 3] & 0xFF);
        position += 4;
        return ret;
    }

    protected int readIntLE() {
        int ret = (buffer[position] & 0xFF) |
                ((buffer[position + 1] & 0xFF) << 8) |
                ((buffer[position + 2] & 0xFF) << 16) |
                ((buffer[position + 3] & 0xFF) << 24);
        position += 4;
        return ret;
    }

    protected long readLongLE() {
        long ret = 0;
        for (int i = 0; i < 8; i++) {
            // The cast to long comes before the shift so that shifts of 32 and more work as long
            // shifts and do not wrap as they would on an int.
            ret |= (long) (buffer[position + i] & 0xFF) << (8 * i);
        }
        position += 8;
        return ret;
    }

    protected byte readByte() {
        return buffer[position++];
    }

    protected byte[] readBytes(int byteCount) {
        byte[] ret = new byte[byteCount];
        System.arraycopy(buffer, position, ret, 0, byteCount);
        position += byteCount;
        return ret;
    }

    protected void skipBytes(int count) {
        position += count;
    }
}
