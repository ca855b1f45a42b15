package TelveTra;

import java.io.InputStream;

/**
 * The unknown-field skip under the name RowGroup uses; see ProtocolUtil.
 */
public class FieldSkipper {
    public static void skipField(CompactProtocol protocol, byte type, InputStream is) throws Exception {
        // Delegates wholly to ProtocolUtil.skip for a field of the given wire type.
        ProtocolUtil.skip(protocol, type, is);
    }
}
