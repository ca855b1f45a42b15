package TelveTra;

/**
 * Names of the Parquet value encodings by their wire code, as the page headers and column
 * metadata store them.
 */
public class EncodingCodec {

    /**
     * Indexed by wire code; code 1 (GROUP_VAR_INT) is no longer written but may still be read.
     */
    private static final String[] NAMES = {
        "PLAIN", "GROUP_VAR_INT", "PLAIN_DICTIONARY", "RLE", "BIT_PACKED", "DELTA_BINARY_PACKED",
        "DELTA_LENGTH_BYTE_ARRAY", "DELTA_BYTE_ARRAY", "RLE_DICTIONARY", "BYTE_STREAM_SPLIT"
    };

    /**
     * An unknown code gives null.
     */
    public static String toName(int code) {
        // The array index is the wire code, so entries keep their positions and a new encoding
        // goes at the end; negative or too-large codes give null.
        return code >= 0 && code < NAMES.length ? NAMES[code] : null;
    }

    /**
     * Case-sensitive; an unknown or null name gives -1.
     */
    public static int toCode(String name) {
        // Exact match only, so "plain" or " PLAIN" give -1.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
