/*
 * Fixed-size char buffer addressed by absolute indexes shifted by OFFSET, each char holding one
 * byte, so index OFFSET maps to buffer slot 0. readInt/writeInt and readShort/writeShort build
 * little-endian unsigned values on top of readChar/writeChar. The two cursor factories hand out
 * starting positions inside this window.
 */
package TelveTra;

class CharWindow {
    private char[] buffer;
    private int base;
    /**
     * Added to a slot number to form an index and subtracted again on every access; it is public
     * and non-final, so changing it moves which slot an already computed cursor index reaches.
     */
    public static int OFFSET = 5439552;

    public CharWindow(int base) {
        // Holds base + 24 slots, so valid indexes run from OFFSET to OFFSET + base + 23; endCursor
        // starts 12 slots past startCursor.
        buffer = new char[(base + 12) + 12];
        this.base = base;
    }

    public RecordCursor startCursor() {
        return new RecordCursor(this, (base + OFFSET));
    }

    public WriteCursor endCursor() {
        return new WriteCursor(this, (base + OFFSET) + 12);
    }

    public char[] readChars(int index, int count) {
        char local[] = new char[count];

        for (int i = 0; i < count; i++)
            local[i] = buffer[(index + i) - OFFSET];

        return local;
    }

    public void writeChars(int index, char value[]) {
        for (int i = 0; i < value.length; i++)
            buffer[(index + i) - OFFSET] = value[i];
    }

    public char readChar(int index) {
        return buffer[index - OFFSET];
    }

    public void writeChar(int index, char value) {
        buffer[index - OFFSET] = value;
    }

    // little-endian, one byte per char
    public long readInt(int index) {
        char byte0 = readChar(index);
        char byte1 = readChar(index + 1);
        char byte2 = readChar(index + 2);
        char byte3 = readChar(index + 3);
        // Example: chars 0x78, 0x56, 0x34, 0x12 give 0x12345678. When byte3 is 0x80 or more the
        // int shift turns negative and sign-extends into the long; the final mask restores the
        // unsigned 32-bit value.
        long part3 = byte3 << 24;
        long part2 = byte2 << 16;
        long part1 = byte1 << 8;
        long part0 = byte0;

        return (part3 + part2 + part1 + part0) & 0xFFFFFFFFL;
    }

    public void writeInt(int index, long value) {
        char byte3 = (char)((value >>> 24) & 0xFF);
        char byte2 = (char)((value >>> 16) & 0xFF);
        char byte1 = (char)((value >>>  8) & 0xFF);
        char byte0 = (char)((value >>>  0) & 0xFF);

        writeChar(index, byte0);
        writeChar(index + 1, byte1);
        writeChar(index + 2, byte2);
        writeChar(index + 3, byte3);
    }

    public int readShort(int index) {
        char byte0 = readChar(index);
        char byte1 = readChar(index + 1);
        int high = byte1 << 8;
        int low = byte0;

        return (high + low) & 0xFFFF;
    }

    public void writeShort(int index, int value) {
        char high = (char)((value >>>  8) & 0xFF);
        char low = (char)((value >>>  0) & 0xFF);

        writeChar(index, low);
        writeChar(index + 1, high);
    }
}
