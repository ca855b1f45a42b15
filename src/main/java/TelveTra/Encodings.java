package TelveTra;

/**
 * The encoding name table under the name DictionaryPageHeader2 uses; see EncodingCodec.
 */
public class Encodings {
    /**
     * Unknown codes give null, as in EncodingCodec.
     */
    public static String toName(int code) {
        return EncodingCodec.toName(code);
    }

    /**
     * Unknown or null names give -1.
     */
    public static int toId(String name) {
        return EncodingCodec.toCode(name);
    }
}
