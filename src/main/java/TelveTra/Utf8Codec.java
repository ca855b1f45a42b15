package TelveTra;

/**
 * The encoding name table under the name ColumnMetaData uses; see EncodingCodec.
 */
public class Utf8Codec {
    public static String toName(int code) {
        // Pure delegation, so both classes always give the same table.
        return EncodingCodec.toName(code);
    }

    public static int toCode(String name) {
        return EncodingCodec.toCode(name);
    }
}
