package TelveTra;

import java.io.InputStream;

/**
 * The unknown-field skip under the name SortingColumn uses; see ProtocolUtil.
 */
public class ProtocolSkipper {
    public static void skip(CompactProtocol protocol, byte type, InputStream is) throws Exception {
        ProtocolUtil.skip(protocol, type, is);
    }
}
