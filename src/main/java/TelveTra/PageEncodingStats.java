package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * How many pages of one page type a column chunk holds in one encoding: field 1 the page type, 2
 * the encoding (both i32 codes, kept here as names), 3 the page count.
 */
public class PageEncodingStats {
    private static final TMessage STRUCT_DESC = new TMessage("PageEncodingStats");
    private static final TField PAGE_TYPE_FIELD_DESC = new TField("page_type", TStop.I32, (short) 1);
    private static final TField ENCODING_FIELD_DESC = new TField("encoding", TStop.I32, (short) 2);
    private static final TField COUNT_FIELD_DESC = new TField("count", TStop.I32, (short) 3);

    public String pageType;
    public String encoding;
    public int count;

    /**
     * Unknown ids and fields of an unexpected type are skipped; unknown codes give null names.
     */
    public void read(InputStream inputStream, CompactProtocol protocol) throws Exception {
        // reset and restore bracket this struct's fields, since compact Thrift numbers a struct's
        // fields as deltas from the previous one.
        protocol.reset();
        while (true) {
            TField field = protocol.readHeader(inputStream);
            if (field.type == TStop.STOP) {
                break;
            }
            // Ids are matched with their type; a field 1 of another type is skipped like an
            // unknown one, so the stream stays aligned.
            if (field.id == 1 && field.type == TStop.I32) {
                pageType = PageTypes.pageTypeName(protocol.readInt(inputStream));
            } else if (field.id == 2 && field.type == TStop.I32) {
                encoding = EncodingCodec.toName(protocol.readInt(inputStream));
            } else if (field.id == 3 && field.type == TStop.I32) {
                count = protocol.readInt(inputStream);
            } else {
                // Skipping reads past the field's whole value, so fields this class does not know
                // do not break reading.
                ProtocolUtil.skip(protocol, field.type, inputStream);
            }
        }
        protocol.restore();
    }

    /**
     * Null names are left out; the count is always written.
     */
    public void write(CompactProtocol protocol, OutputStream outputStream) throws Exception {
        protocol.resetFor(STRUCT_DESC);
        // Page type and encoding may be null here, as a read of unknown codes leaves them, and
        // then those fields are left out.
        if (pageType != null) {
            protocol.writeFieldHeader(PAGE_TYPE_FIELD_DESC, outputStream);
            protocol.writeInt(PageTypes.pageTypeCode(pageType), outputStream);
        }
        if (encoding != null) {
            protocol.writeFieldHeader(ENCODING_FIELD_DESC, outputStream);
            protocol.writeInt(EncodingCodec.toCode(encoding), outputStream);
        }
        // count is written even when 0, since an int field cannot tell unset from zero.
        protocol.writeFieldHeader(COUNT_FIELD_DESC, outputStream);
        protocol.writeInt(count, outputStream);
        protocol.writeStop(outputStream);
        protocol.sync();
    }
}
