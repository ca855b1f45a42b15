/*
 * Reads and writes a compact binary encoding of typed fields: integers as zigzag-mapped base-128
 * varints, strings and binaries as a varint length followed by bytes, and field headers as one
 * byte that packs a 4-bit field-id delta with a 4-bit type code. Reading and writing share
 * lastFieldId, which every header updates so the next id can be sent as a delta. The history stack
 * saves that id across nested scopes, so each reset or resetFor needs a matching restore or sync.
 * A boolean field sends no value byte, because the value rides in the header's type nibble.
 * Instances keep this per-stream state and reused scratch buffers with no synchronization.
 */
package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class CompactProtocol {

    /**
     * readHeader returns this one instance every time it sees the stop byte, so callers receive
     * the same object each time.
     */
    private TField lastHeader = new TField("", (byte) 0, (short) 0);
    /**
     * Holds saved lastFieldId values, last in first out: reset and resetFor push, and restore and
     * sync pop.
     */
    private ShortStack history = new ShortStack(15);
    /**
     * Set by readHeader from a boolean field's type nibble and consumed once by readBoolean; null
     * when no value is waiting.
     */
    private Boolean pendingBool = null;
    private short lastFieldId = 0;
    /**
     * Scratch buffers for varint output. Five bytes give 35 payload bits, enough for any int, and
     * ten bytes give 70, enough for any long.
     */
    byte[] intBuf = new byte[5];
    byte[] longBuf = new byte[10];
    /**
     * Boolean field whose header writeFieldHeader holds back until writeBoolean knows the value to
     * put in the type nibble.
     */
    private TField pendingHeader = null;
    private byte[] oneByte = new byte[1];
    /**
     * Indexed by the internal type code and holding the 4-bit code that goes on the wire; entries
     * the constructor leaves unset stay 0.
     */
    private byte[] typeCodes = new byte[16];

    public CompactProtocol() {
        // mapTypeCode undoes this table. For example, internal 8 is written as 5, and 5 reads back
        // as 8; wire codes 1 and 2 both read back as internal 2.
        typeCodes[0] = 0;
        typeCodes[2] = 1;
        typeCodes[3] = 3;
        typeCodes[6] = 4;
        typeCodes[8] = 5;
        typeCodes[10] = 6;
        typeCodes[4] = 7;
        typeCodes[11] = 8;
        typeCodes[15] = 9;
        typeCodes[14] = 10;
        typeCodes[13] = 11;
        typeCodes[12] = 12;
    }

    /**
     * Reset to the default parser state.
     */
    public void reset() {
        // Saves the current id so restore can bring it back, then starts deltas from zero for the
        // new scope.
        history.push(lastFieldId);
        lastFieldId = 0;
    }

    public TField readHeader(InputStream is) throws Exception {
        TField theField = null;
        byte pByteread = (byte) is.read();
        if (pByteread == TStop.STOP) {
            theField = lastHeader;
        } else {


            short  pWord = 0;
            // the 4 MSB of the type header may contain a field id delta.
            short fieldDelta = (short) ((pByteread & 0xf0) >> 4);
            if (fieldDelta == 0) {

                // A zero delta means the id did not fit in the nibble and follows as a zigzag
                // varint, matching the separate form that writeHeader emits.
                pWord = readShort(is);
            } else {
                pWord = (short) (lastFieldId + fieldDelta);
            }
            theField = new TField("", mapTypeCode((byte) (pByteread & 0xf)), pWord);
            // For nibble 1 or 2 the header also carries the boolean value, so it is stored here
            // instead of in a separate byte.
            if (isBoolType(pByteread)) {
                // for a boolean field the type nibble itself carries the value.

                pendingBool = ((byte) (pByteread & 0xf)) == 1 ? true : false;
            }
            // remember the field id so the deltas can be applied to the next one.
            lastFieldId = theField.id;
        }
        return theField;
    }

    public ByteIntPair readColumnType(InputStream is) throws Exception {
        byte pByteTmp = (byte) is.read();

        // The upper nibble holds the size. Byte 0x35 gives size 3 with element type 8, while
        // nibble 15 means the real size follows as a varint, for example 0xF5.
        int theSizeTmp = (pByteTmp >> 4) & 0xf;
        if (theSizeTmp == 15) {
            theSizeTmp = readVarInt32(is);
            // A varint with its top bit set decodes to a negative int, and this rejects that case.
            if (theSizeTmp < 0) {
                throw new Exception("Negative collection size: " + theSizeTmp);
            }
        }
        byte elemTypeTmp = mapTypeCode(pByteTmp);
        return new ByteIntPair(elemTypeTmp, theSizeTmp);
    }

    public short readShort(InputStream is) throws IOException {
        // The decoded int is cast, so only its low 16 bits survive.
        return (short) zigzagDecode32(readVarInt32(is));

    }

    public int readInt(InputStream is) throws IOException {
        return zigzagDecode32(readVarInt32(is));

    }

    public long readLong(InputStream is) throws IOException {
        return zigzagDecode64(readVarInt64(is));
    }

    //====== Decoding ==============================================================================
    private int zigzagDecode32(int pVal1) {
        // Reverses the zigzag map: 3 gives (1) ^ -1 = -2, and 4 gives 2.
        return ((pVal1 >>> 1) ^ -(pVal1 & 1));
    }

    private long zigzagDecode64(long pVal1) {
        return ((pVal1 >>> 1) ^ -(pVal1 & 1));

    }

    /**
     * Base-128 little-endian with the 0x80 bit meaning more bytes follow. At end of stream read()
     * returns -1, and a truncated varint throws an IOException.
     */
    private int readVarInt32(InputStream is) throws IOException {
        // Example: bytes 0xAC 0x02 give 0x2C | (0x02 << 7) = 44 + 256 = 300.
        int decodedValue = 0;
        int position = 0;
        byte buffByte = 0;
        do {
            int raw = is.read();
            if (raw == -1) {
                throw new IOException("End of stream while reading varint");
            }
            buffByte = (byte) raw;
            decodedValue = decodedValue | ((buffByte & 0x7F) << position);
            position += 7;
        } while ((buffByte & 0x80) == 0x80);

        return decodedValue;

    }

    private long readVarInt64(InputStream is) throws IOException {
        long decodedValue = 0;
        int position = 0;
        byte buffByte = 0;
        do {
            int raw = is.read();
            if (raw == -1) {
                throw new IOException("End of stream while reading varint");
            }
            buffByte = (byte) raw;
            decodedValue = decodedValue | ((long) (buffByte & 0x7F) << position);
            position += 7;
        } while ((buffByte & 0x80) == 0x80);

        return decodedValue;

    }

    public String readString(InputStream is) throws Exception {
        // A negative size is passed on to readSized, which rejects it.
        int size = readVarInt32(is);
        if (size == 0) {
            return "";
        }
        try {
            return new String(readBytes(size, is), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new Exception("UTF-8 not supported!");
        }
    }

    public Binary readBinary(InputStream is) throws Exception {
        int size = readVarInt32(is);
        if (size == 0) {
            return new Binary(0);
        }

        byte[] buf = readSized(size, is);
        Binary bin = new Binary(0);
        bin.setData(buf);
        return bin;
    }

    public byte[] readBytes(int size, InputStream is) throws Exception {
        if (size == 0) {
            return new byte[0];
        }
        
        return readSized(size, is);
    }

    private byte[] readSized(int size, InputStream is) throws Exception {
        if (size < 0) {
            throw new Exception("Negative length: " + size);
        }
        // A large declared size allocates only 4096 bytes at first, and memory grows only as bytes
        // arrive. Size 10000 reads as 4096, 4096 and then 1808.
        byte[] chunk = new byte[Math.min(size, 4096)];
        if (size <= chunk.length) {
            readFully(chunk, 0, size, is);
            return chunk;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            readFully(chunk, 0, n, is);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Read a boolean off the wire. If this is a boolean field, the value should
     * already have been read during readHeader, so we'll just consume the
     * pre-stored value. Otherwise, read a byte.
     */
    public boolean readBoolean(InputStream is) throws IOException {
        if (pendingBool != null) {
            boolean result = pendingBool;
            pendingBool = null;
            return result;
        }
        // Only byte 1 gives true, so 2, any other value and end of stream (-1) all give false.
        return ((byte) is.read()) == 1;
    }

    public int readFully(byte[] buf, int off, int len, InputStream is) throws Exception {
        int sumByteRead = 0;

        // Loops because read may return fewer bytes than asked; a result of 0 or -1 before len
        // bytes arrive throws.
        while (sumByteRead < len) {
            int n = is.read(buf, off + sumByteRead, len - sumByteRead);
            if (n <= 0) {
                    throw new Exception(
                        "Cannot read. Remote side has closed. Tried to read "
                        + len
                        + " bytes, but only got "
                        + sumByteRead
                        + " bytes. "
                );
            }
            sumByteRead += n;
        }
        return sumByteRead;
    }

    /**
     * Restore the field id saved by the last reset.
     */
    public void restore() {
        // Pops the id that the matching reset pushed; called with nothing pushed, it depends on
        // ShortStack's behavior when empty.
        lastFieldId = history.pop();
    }

    //====== Handle type ==============================================================================

    private boolean isBoolType(byte pByteRead) {
        final int TTYPE_BITS = 0x0f;
        int lowerNibble = pByteRead & TTYPE_BITS;
        // Nibble 1 means true and 2 means false, the same values writeBoolean puts in the header.
        return lowerNibble == 1 || lowerNibble == 2;
    }

    private byte mapTypeCode(byte pByteRead) throws Exception {

        // Only the low nibble counts, so callers may pass a whole header byte; codes 13 to 15
        // throw.
        switch ((byte) (pByteRead & 0x0F)) { // mask off the type MSB so we can check just the type.
            case 0:
                return 0;
            case 1:
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 6;
            case 5:
                return 8;
            case 6:
                return 10;
            case 7:
                return 4;
            case 8:
                return 11;
            case 9:
                return 15;
            case 10:
                return 14;
            case 11:
                return 13;
            case 12:
                return 12;
            default:
                throw new Exception("don't know what type: " + (byte) (pByteRead & 0x0F));
        }
    }

    //=========  Encoding to columns stream ================================
    public void writeColumnType(ByteIntPair colHeaderItem, OutputStream os) throws IOException {
        writeTypeHeader(colHeaderItem.tag, colHeaderItem.value, os);
    }

    protected void writeTypeHeader(byte elemType, int size, OutputStream os) throws IOException {
        // Sizes 0 to 14 share the byte with the type, for example size 3 with type 8 gives 0x35.
        // Larger sizes write 0xF5 and then the varint size.
        if (size <= 14) {
            writeHeaderByte(size << 4 | encodeType(elemType), os);
        } else {
            writeHeaderByte(0xF0 | encodeType(elemType), os);
            writeVarInt(size, os);

        }

    }

    private void writeHeaderByte(int b, OutputStream os) throws IOException {
        writeRawByte((byte) b, os);
    }

    private byte encodeType(byte type) {
        // A type code outside 0 to 15 throws ArrayIndexOutOfBoundsException.
        return typeCodes[type];
    }


    //====================Encoding to data stream ============================

    public void resetFor(TMessage msg) {
        // Saves and zeroes lastFieldId the same way reset does; the message argument is not read.
        history.push(lastFieldId);
        lastFieldId = 0;
    }

    public void writeFieldHeader(TField theField, OutputStream os) throws IOException {

        // Boolean fields are held back until writeBoolean runs, so that call must come next.
        if (theField.type == 2) {
            pendingHeader = theField;
        } else {
            writeHeader(theField, (byte) -1, os);
        }
    }

    public void writeShort(short value, OutputStream os) throws IOException {
        writeVarInt(zigzagEncode32(value), os);
    }

    public void writeInt(int value, OutputStream os) throws IOException {
        writeVarInt(zigzagEncode32(value), os);

    }

    private void writeRawByte(byte value, OutputStream os) throws IOException {
        oneByte[0] = (byte) value;
        os.write(oneByte);
    }

    public void writeBinary(Binary theBin, OutputStream os) throws IOException {
        // Writes the bytes from offset up to limit, after a varint length.
        int len = theBin.limit() - theBin.offset();
        writeBytes(theBin.array(), theBin.offset(), len, os);
    }

    private void writeBytes(byte[] b, int offset, int length, OutputStream os) throws IOException {
        writeVarInt(length, os);
        os.write(b, offset, length);
    }

    private void writeHeader(TField fld, byte ttype, OutputStream os) throws IOException {
        // A ttype of -1 means the type comes from the field; writeBoolean passes 0x01 or 0x02
        // instead.
        byte typeToWrite = ttype == -1 ? encodeType(fld.type) : ttype;

        // check if we can use delta encoding for the field id
        if (fld.id > lastFieldId && fld.id - lastFieldId <= 15) {
            // write them together
            writeRawByte((byte) ((fld.id - lastFieldId) << 4 | typeToWrite), os);
        } else {
            // write them separate
            writeRawByte(typeToWrite, os);
            // The upper nibble of the type byte is zero here, which tells readHeader to read the
            // id as a varint. This covers ids that go backwards or jump by more than 15, for
            // example 20 followed by 5.
            writeShort(fld.id, os);
        }

        // Updated on both paths so the next header's delta is taken from this id.
        lastFieldId = fld.id;
    }

    public void writeLong(long value, OutputStream os) throws IOException {
        writeVarLong(zigzagEncode64(value), os);

    }

    private long zigzagEncode64(long val1) {
        // Zigzag maps small magnitudes to small unsigned values: 0 gives 0, -1 gives 1, 1 gives 2
        // and -2 gives 3.
        return (val1 << 1) ^ (val1 >> 63);
    }

    private int zigzagEncode32(int value) {
        return (value << 1) ^ (value >> 31);

    }

    private void writeVarLong(long value, OutputStream os) throws IOException {
        int idx = 0;
        while (true) {
            if ((value & ~0x7FL) == 0) {
                longBuf[idx++] = (byte) value;
                break;
            } else {
                longBuf[idx++] = (byte) ((value & 0x7F) | 0x80);
                // The unsigned shift brings negative values to zero, so at most 10 bytes are
                // written.
                value >>>= 7;
            }
        }
        os.write(longBuf, 0, idx);
    }

    private void writeVarInt(int value, OutputStream os) throws IOException {
        int idx = 0;
        while (true) {
            if ((value & ~0x7F) == 0) {
                intBuf[idx++] = (byte) value;
                break;
            } else {
                intBuf[idx++] = (byte) ((value & 0x7F) | 0x80);
                // The unsigned shift ends the loop for negative ints after at most 5 bytes.
                value >>>= 7;
            }
        }
        os.write(intBuf, 0, idx);

    }

    /**
     * Write a boolean value. Potentially, this could be a boolean field, in
     * which case the field header info isn't written yet. If so, decide what
     * the right type header is.
     */
    public void writeBoolean(boolean b, OutputStream os) throws IOException {
        if (pendingHeader != null) {
            // The header byte itself carries the value, and no value byte follows.
            writeHeader(pendingHeader, (byte) (b ? 0x01 : 0x02), os);
            pendingHeader = null;
        } else {
            // Write boolean as byte
            writeRawByte((byte) (b ? 1 : 2), os);
        }
    }

    public void flush() {
    }

    public void writeStop(OutputStream os) throws IOException {
        // A single zero byte, which has delta 0 and type code 0.
        writeRawByte((byte) 0, os);
    }

    public void sync() {
        // Pops the id saved by the matching resetFor.
        lastFieldId = history.pop();

    }

    public void writeString(String value, OutputStream os) throws Exception {
        try {
            // Written as a varint byte count followed by the UTF-8 bytes, which readString reads
            // back.
            byte[] tmpbuf = StringUtils2.getBytes(value, "UTF-8");
            writeBytes(tmpbuf, 0, tmpbuf.length, os);
        } catch (UnsupportedEncodingException e) {
            throw new ProcessingException("", "UTF-8 not supported while writing parquet version");
        }
    }

    public void finish() {
    }

}
