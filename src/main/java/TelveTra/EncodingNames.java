package TelveTra;

/**
 * The encoding name table under the name PageHeaderV2 uses; see EncodingCodec.
 */
public class EncodingNames {
    /**
     * Unknown codes give null, as in EncodingCodec.
     */
    public static String fromValue(int code) {
        return EncodingCodec.toName(code);
    }

    /**
     * Unknown or null names give -1.
     */
    public static int toValue(String name) {
        return EncodingCodec.toCode(name);
    }
}
