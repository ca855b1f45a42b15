package TelveTra;

import java.io.InputStream;

/**
 * Skips a field the reading struct does not know, or one whose wire type it does not expect, so
 * the fields after it are still read. Structs, lists, sets and maps are skipped element by
 * element.
 */
public class ProtocolUtil {

    /**
     * Thrift type code for each compact type nibble of a map header; the nibbles 1 and 2 both mean
     * boolean, 13 to 15 have none (-1).
     */
    private static final byte[] NIBBLE_TYPES = {
        TStop.STOP, TStop.BOOL, TStop.BOOL, TStop.BYTE, TStop.I16, TStop.I32, TStop.I64,
        TStop.DOUBLE, TStop.STRING, TStop.LIST, TStop.SET, TStop.MAP, TStop.STRUCT, -1, -1, -1
    };

    public static void skip(CompactProtocol protocol, byte type, InputStream is) throws Exception {
        switch (type) {
        case TStop.BOOL:
            protocol.readBoolean(is);
            break;
        case TStop.BYTE:
            protocol.readBytes(1, is);
            break;
        case TStop.I16:
            protocol.readShort(is);
            break;
        case TStop.I32:
            protocol.readInt(is);
            break;
        case TStop.I64:
            protocol.readLong(is);
            break;
        case TStop.DOUBLE:
            protocol.readBytes(8, is);
            break;
        case TStop.STRING:
            protocol.readBinary(is);
            break;
        case TStop.STRUCT:
            protocol.reset();
            while (true) {
                TField field = protocol.readHeader(is);
                if (field.type == TStop.STOP) {
                    break;
                }
                skip(protocol, field.type, is);
            }
            protocol.restore();
            break;
        case TStop.LIST:
        case TStop.SET:
            ByteIntPair header = protocol.readColumnType(is);
            for (int i = 0; i < header.value; i++) {
                skip(protocol, header.tag, is);
            }
            break;
        case TStop.MAP:
            // A map is a varint entry count, then (if not empty) one byte with the key type in
            // the high nibble and the value type in the low nibble, then the entries.
            int size = readVarInt(is);
            if (size > 0) {
                int types = readByte(is);
                byte keyType = nibbleType(types >> 4);
                byte valueType = nibbleType(types);
                for (int i = 0; i < size; i++) {
                    skip(protocol, keyType, is);
                    skip(protocol, valueType, is);
                }
            }
            break;
        default:
            throw new ProcessingException("", "Cannot skip a field of unknown type " + type);
        }
    }

    private static byte nibbleType(int nibble) throws ProcessingException {
        byte type = NIBBLE_TYPES[nibble & 0x0F];
        if (type == -1) {
            throw new ProcessingException("", "Unknown map element type " + (nibble & 0x0F));
        }
        return type;
    }

    private static int readByte(InputStream is) throws Exception {
        int b = is.read();
        if (b < 0) {
            throw new ProcessingException("", "Unexpected end of the metadata while skipping a map");
        }
        return b;
    }

    /**
     * An unsigned base-128 varint; a count above Integer.MAX_VALUE is rejected.
     */
    private static int readVarInt(InputStream is) throws Exception {
        long value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = readByte(is);
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                if (value > Integer.MAX_VALUE) {
                    break;
                }
                return (int) value;
            }
        }
        throw new ProcessingException("", "Invalid map size in the metadata");
    }
}
