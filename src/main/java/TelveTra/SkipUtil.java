package TelveTra;

import java.io.InputStream;

/**
 * The unknown-field skip under the name ColumnMetaData uses; see ProtocolUtil.
 */
public class SkipUtil {
    public static void skip(CompactProtocol protocol, byte type, InputStream is) throws Exception {
        // The arguments go through unchanged and in the same order, so both names skip a field
        // alike.
        ProtocolUtil.skip(protocol, type, is);
    }
}
