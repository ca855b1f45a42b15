package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One key/value metadata entry of a file or column chunk: field 1 the required key, field 2 the
 * optional value.
 */
public class KeyValue {
    private static final TMessage STRUCT_DESC = new TMessage("KeyValue");
    private static final TField KEY_FIELD_DESC = new TField("key", TStop.STRING, (short) 1);
    private static final TField VALUE_FIELD_DESC = new TField("value", TStop.STRING, (short) 2);

    public String key;
    public String value;

    /**
     * Unknown ids and fields of an unexpected type are skipped; a struct without a key is
     * rejected.
     */
    public void read(InputStream inputStream, CompactProtocol protocol) throws Exception {
        protocol.reset();
        while (true) {
            TField field = protocol.readHeader(inputStream);
            if (field.type == TStop.STOP) {
                break;
            }
            // A known id with another type is skipped, not read, so the field keeps any value it
            // had.
            if (field.id == 1 && field.type == TStop.STRING) {
                key = protocol.readString(inputStream);
            } else if (field.id == 2 && field.type == TStop.STRING) {
                value = protocol.readString(inputStream);
            } else {
                ProtocolUtil.skip(protocol, field.type, inputStream);
            }
        }
        protocol.restore();
        // Checked only after the stop field, so unknown fields are consumed before the struct is
        // rejected.
        if (key == null) {
            throw new ProcessingException("", "Required field 'key' was not present in the metadata");
        }
    }

    /**
     * A null value is left out.
     */
    public void write(CompactProtocol protocol, OutputStream outputStream) throws Exception {
        protocol.resetFor(STRUCT_DESC);
        // The key is not checked here: a null key gives a struct that read rejects.
        if (key != null) {
            protocol.writeFieldHeader(KEY_FIELD_DESC, outputStream);
            protocol.writeString(key, outputStream);
        }
        if (value != null) {
            protocol.writeFieldHeader(VALUE_FIELD_DESC, outputStream);
            protocol.writeString(value, outputStream);
        }
        // The stop field ends the struct; read loops until it meets it.
        protocol.writeStop(outputStream);
        protocol.sync();
    }
}
