package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Header of an index page. The Parquet format gives it no fields yet, so reading skips whatever
 * fields it meets and writing writes an empty struct.
 */
public class IndexPageHeader {
    private static final TMessage STRUCT_DESC = new TMessage("IndexPageHeader");

    public void read(InputStream inputStream, CompactProtocol protocol) throws Exception {
        protocol.reset();
        while (true) {
            // Every field up to STOP is skipped by its type, so headers that carry fields still
            // parse.
            TField field = protocol.readHeader(inputStream);
            if (field.type == TStop.STOP) {
                break;
            }
            ProtocolUtil.skip(protocol, field.type, inputStream);
        }
        // Pairs with the reset above; a read that fails between them skips this call.
        protocol.restore();
    }

    public void write(CompactProtocol protocol, OutputStream outputStream) throws IOException {
        protocol.resetFor(STRUCT_DESC);
        // Only a STOP is written, so the struct is always empty.
        protocol.writeStop(outputStream);
        protocol.sync();
    }
}
