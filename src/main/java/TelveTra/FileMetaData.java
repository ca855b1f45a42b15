/*
 * Decodes and encodes the file-level metadata record as a sequence of numbered, typed fields
 * through CompactProtocol. read pulls field headers until a STOP marker, fills version, schema,
 * row count, row groups, key/value pairs and creator name, and then requires schema and row groups
 * through validate. write emits the same fields in id order, writing each list element through
 * that element's own write method. The isSet flags record only whether version and row count were
 * assigned, while the other fields count as present when they are non-null.
 */
package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Description of the overall file.
 */
public class FileMetaData {

    /**
     * Presence flags: index 0 is version and index 1 is numRows. Boolean elements start as null,
     * so the no-argument constructor sets both to false.
     */
    private Boolean[] isSet = new Boolean[2];

    private static final TMessage STRUCT_DESC = new TMessage("FileMetaData");
    /**
     * Field ids 1 to 6 label each value in the encoded stream; read matches on these numbers, so
     * changing an id breaks existing data.
     */
    private static final TField VERSION_FIELD_DESC =
            new TField("version", TStop.I32, (short) 1);
    private static final TField SCHEMA_FIELD_DESC =
            new TField("schema", TStop.LIST, (short) 2);
    private static final TField NUM_ROWS_FIELD_DESC =
            new TField("num_rows", TStop.I64, (short) 3);
    private static final TField KEY_VALUE_METADATA_FIELD_DESC =
            new TField("key_value_metadata", TStop.LIST, (short) 5);
    /**
     * Declared after id 5 but has id 4; write still emits row_groups before key_value_metadata.
     */
    private static final TField ROW_GROUPS_FIELD_DESC =
            new TField("row_groups", TStop.LIST, (short) 4);
    private static final TField CREATED_BY_FIELD_DESC =
            new TField("created_by", TStop.STRING, (short) 6);

    /**
     * Version of this file
     */
    public int version;

    /**
     * Schema elements of this file
     */
    public ArrayList<SchemaElement> schema;

    /**
     * Number of rows in this file
     */
    public long numRows;

    /**
     * Row groups in this file
     */
    public ArrayList<RowGroup> rowGroups;

    /**
     * Optional key/value metadata
     */
    public ArrayList<KeyValue> keyValueMetadata;

    /**
     * Optional name of the application that wrote this file
     */
    public String createdBy;

    public FileMetaData() {
        for (int n = 0; n < isSet.length; n++) {
            isSet[n] = false;
        }
    }

    /**
     * Marks version and numRows as set; the lists are stored by reference, not copied.
     */
    public FileMetaData(
            int version,
            ArrayList<SchemaElement> schema,
            long numRows,
            ArrayList<RowGroup> rowGroups) {
        this();
        this.version = version;
        this.setVersionIsSet(true);
        this.schema = schema;
        this.numRows = numRows;
        this.setNumRowsIsSet(true);
        this.rowGroups = rowGroups;
    }

    public ArrayList<SchemaElement> getSchema() {
        return this.schema;
    }

    @Override
    public String toString() {
        // A separator is always written after version, schema and num_rows, so those three always
        // print. The two optional fields print only when non-null, for example
        // "...row_groups:[...], created_by:x)".
        StringBuilder sb = new StringBuilder("FileMetaData(");
        boolean first = true;

        sb.append("version:");
        sb.append(this.version);
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("schema:");
        if (this.schema == null) {
            sb.append("null");
        } else {
            sb.append(this.schema);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("num_rows:");
        sb.append(this.numRows);
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("row_groups:");
        if (this.rowGroups == null) {
            sb.append("null");
        } else {
            sb.append(this.rowGroups);
        }
        first = false;
        if (hasKeyValueMetadata()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("key_value_metadata:");
            if (this.keyValueMetadata == null) {
                sb.append("null");
            } else {
                sb.append(this.keyValueMetadata);
            }
            first = false;
        }
        if (hasCreatedBy()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("created_by:");
            if (this.createdBy == null) {
                sb.append("null");
            } else {
                sb.append(this.createdBy);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Fields may arrive in any order. An id whose wire type differs from the expected one, or an
     * unknown id, is skipped rather than failing, so older or newer writers stay readable. Values
     * go into the fileMetaData argument, while the presence flags are set on this object.
     */
    public void read(InputStream inputStream, FileMetaData fileMetaData)
            throws Exception {
        TField field;
        CompactProtocol compactProtocol = new CompactProtocol();

        compactProtocol.reset();

        while (true) {
            field = compactProtocol.readHeader(inputStream);
            if (field.type == TStop.STOP) {
                break;
            }
            switch (field.id) {
            case 1:
                if (field.type == TStop.I32) {
                    fileMetaData.version = compactProtocol.readInt(inputStream);
                    setVersionIsSet(true);
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;
            case 2:
                if (field.type == TStop.LIST) {
                    // readColumnType returns the element type and count; value is the count, so a
                    // count of 3 reads three SchemaElement records one after another.
                    ByteIntPair columnType = compactProtocol.readColumnType(inputStream);
                    // Each list is replaced by a fresh one, so a repeated field id keeps only the
                    // last list read.
                    fileMetaData.schema = new ArrayList<SchemaElement>();
                    for (int o = 0; o < columnType.value; ++o) {
                        SchemaElement elem13 = new SchemaElement();
                        elem13.read(inputStream, compactProtocol);
                        fileMetaData.schema.add(elem13);
                    }
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;
            case 3:
                if (field.type == TStop.I64) {
                    fileMetaData.numRows = compactProtocol.readLong(inputStream);
                    setNumRowsIsSet(true);
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;
            case 4:
                if (field.type == TStop.LIST) {
                    ByteIntPair columnType = compactProtocol.readColumnType(inputStream);
                    fileMetaData.rowGroups = new ArrayList<RowGroup>();
                    for (int o = 0; o < columnType.value; ++o) {
                        RowGroup elem14 = new RowGroup();
                        elem14.read(inputStream, compactProtocol);
                        fileMetaData.rowGroups.add(elem14);
                    }
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;
            case 5:
                if (field.type == TStop.LIST) {
                    ByteIntPair columnType = compactProtocol.readColumnType(inputStream);
                    fileMetaData.keyValueMetadata = new ArrayList<KeyValue>();
                    for (int o = 0; o < columnType.value; ++o) {
                        KeyValue elem15 = new KeyValue();
                        elem15.read(inputStream, compactProtocol);
                        fileMetaData.keyValueMetadata.add(elem15);
                    }
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;
            case 6:
                if (field.type == TStop.STRING) {
                    // createdBy has no presence flag; a non-null value is what marks it as
                    // present.
                    fileMetaData.createdBy = compactProtocol.readString(inputStream);
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;
            default:
                ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                break;
            }
        }
        // restore is paired with the reset call above; validate runs only after the STOP marker,
        // so a truncated stream fails in the protocol before validation.
        compactProtocol.restore();
        validate(fileMetaData);
    }

    /**
     * Only the two list fields are checked; a missing version or num_rows is not detected here.
     */
    public void validate(FileMetaData fileMetaData) throws Exception {
        if (fileMetaData.schema == null) {
            throw new Exception(
                    "Required field 'schema' was not present! Struct: " + fileMetaData.toString());
        }
        if (fileMetaData.rowGroups == null) {
            throw new Exception("Required field 'row_groups' was not present! Struct: "
                    + fileMetaData.toString());
        }
    }

    public boolean hasKeyValueMetadata() {
        return this.keyValueMetadata != null;
    }

    public boolean hasCreatedBy() {
        return this.createdBy != null;
    }

    public ArrayList<RowGroup> getRowGroups() {
        return this.rowGroups;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public ArrayList<KeyValue> getKeyValueMetadata() {
        return this.keyValueMetadata;
    }

    public void setVersionIsSet(boolean value) {
        this.isSet[0] = value;
    }

    public void setNumRowsIsSet(boolean value) {
        this.isSet[1] = value;
    }

    /**
     * Creates the list on first use, so a record with no metadata keeps a null list and write
     * omits field 5.
     */
    public void addToKeyValueMetadata(KeyValue elem) {
        if (this.keyValueMetadata == null) {
            this.keyValueMetadata = new ArrayList<KeyValue>();
        }
        this.keyValueMetadata.add(elem);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public FileMetaData setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
        return this;
    }

    /**
     * resetFor starts the struct and writeStop plus sync close it; every field is a header, a
     * value, then flush.
     */
    public void write(CompactProtocol compactProtocol, OutputStream outputStream)
            throws Exception {
        compactProtocol.resetFor(STRUCT_DESC);
        // version and num_rows are always written, even when their isSet flags are false.
        compactProtocol.writeFieldHeader(FileMetaData.VERSION_FIELD_DESC, outputStream);
        compactProtocol.writeInt(this.version, outputStream);
        compactProtocol.flush();
        if (this.schema != null) {
            compactProtocol.writeFieldHeader(SCHEMA_FIELD_DESC, outputStream);
            // A list header carries the element type STRUCT and the size; each element then writes
            // its own nested struct, and finish closes the list before flush.
            compactProtocol.writeColumnType(
                    new ByteIntPair(TStop.STRUCT, this.schema.size()), outputStream);
            for (int i = 0; i < this.schema.size(); i++) {
                this.schema.get(i).write(compactProtocol, outputStream);
            }
            compactProtocol.finish();
            compactProtocol.flush();
        }
        compactProtocol.writeFieldHeader(NUM_ROWS_FIELD_DESC, outputStream);
        compactProtocol.writeLong(this.numRows, outputStream);
        compactProtocol.flush();
        if (this.rowGroups != null) {
            compactProtocol.writeFieldHeader(ROW_GROUPS_FIELD_DESC, outputStream);
            compactProtocol.writeColumnType(
                    new ByteIntPair(TStop.STRUCT, this.rowGroups.size()), outputStream);
            for (int i = 0; i < this.rowGroups.size(); i++) {
                this.rowGroups.get(i).write(compactProtocol, outputStream);
            }
            compactProtocol.finish();
            compactProtocol.flush();
        }
        // Both checks test the same null condition, so the key/value list is written exactly when
        // it is non-null.
        if (this.keyValueMetadata != null) {
            if (this.hasKeyValueMetadata()) {
                compactProtocol.writeFieldHeader(
                        KEY_VALUE_METADATA_FIELD_DESC, outputStream);
                compactProtocol.writeColumnType(
                        new ByteIntPair(TStop.STRUCT, this.keyValueMetadata.size()),
                        outputStream);
                for (int i = 0; i < this.keyValueMetadata.size(); i++) {
                    this.keyValueMetadata.get(i).write(compactProtocol, outputStream);
                }
                compactProtocol.finish();
                compactProtocol.flush();
            }
        }
        if (this.createdBy != null) {
            if (this.hasCreatedBy()) {
                compactProtocol.writeFieldHeader(CREATED_BY_FIELD_DESC, outputStream);
                compactProtocol.writeString(this.createdBy, outputStream);
                compactProtocol.flush();
            }
        }
        // The STOP marker ends the struct; without it, read would keep consuming bytes as field
        // headers.
        compactProtocol.writeStop(outputStream);
        compactProtocol.sync();
    }
}
