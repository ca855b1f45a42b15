/*
 * Holds the metadata of one column and converts it to and from a CompactProtocol stream as a
 * struct with field ids 1 to 13. read loops over field headers until STOP and dispatches on the
 * id. Enum integers are turned into names through compressionName, physicalTypeName and Utf8Codec,
 * and unknown ids or unexpected wire types are skipped. write emits the fields in ascending id
 * order, and the pairs of code-mapping methods convert the names back. Null objects are left out,
 * and the six long fields are tracked by issetFlags, of which only the index and dictionary offset
 * flags decide whether a field is written.
 */
package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stores the metadata for a column
 */
public class ColumnMetaData {
    /**
     * Struct descriptor handed to resetFor at the start of write.
     */
    private static final TMessage structDesc = new TMessage("ColumnMetaData");

    /**
     * Each descriptor pairs a field name with its wire type and id; the ids must match the case
     * labels in read for a written struct to be read back.
     */
    private static final TField typeField = new TField("type", TStop.I32, (short) 1);

    private static final TField encodingsField = new TField("encodings", TStop.LIST, (short) 2);

    private static final TField pathInSchemaField = new TField("path_in_schema", TStop.LIST, (short) 3);

    private static final TField codecField = new TField("codec", TStop.I32, (short) 4);

    private static final TField numValuesField = new TField("num_values", TStop.I64, (short) 5);

    private static final TField totalUncompressedSizeField = new TField("total_uncompressed_size", TStop.I64, (short) 6);

    private static final TField totalCompressedSizeField = new TField("total_compressed_size", TStop.I64, (short) 7);

    private static final TField keyValueMetadataField = new TField("key_value_metadata", TStop.LIST, (short) 8);

    private static final TField dataPageOffsetField = new TField("data_page_offset", TStop.I64, (short) 9);

    private static final TField indexPageOffsetField = new TField("index_page_offset", TStop.I64, (short) 10);

    private static final TField dictionaryPageOffsetField = new TField("dictionary_page_offset", TStop.I64, (short) 11);

    private static final TField statisticsField = new TField("statistics", TStop.STRUCT, (short) 12);

    private static final TField encodingStatsField = new TField("encoding_stats", TStop.LIST, (short) 13);

    /**
     * One flag per long field, in this order: numValues, totalUncompressedSize,
     * totalCompressedSize, dataPageOffset, indexPageOffset, dictionaryPageOffset.
     */
    private Boolean issetFlags[];

    public String type;

    public ArrayList<String> encodings;

    public ArrayList<String> pathInSchema;

    public String codec;

    public long numValues;

    public long totalUncompressedSize;

    public long totalCompressedSize;

    public ArrayList<KeyValue> keyValueMetadata;

    public long dataPageOffset;

    public long indexPageOffset;

    public long dictionaryPageOffset;

    public Statistics statistics;

    public ArrayList<PageEncodingStats> encodingStats;

    public ColumnMetaData() {
        // Every flag starts as FALSE, because the is* getters unbox these Boolean objects and a
        // null element would throw.
        issetFlags = new Boolean[6];
        for (int i = 0; i < issetFlags.length; i++)
            issetFlags[i] = Boolean.valueOf(false);
    }

    /**
     * Marks the four long values it receives as set; indexPageOffset and dictionaryPageOffset stay
     * unset, so write leaves them out until they are marked.
     */
    public ColumnMetaData(String type, ArrayList<String> encodings, ArrayList<String> pathInSchema, String codec, long numValues, long totalUncompressedSize, long totalCompressedSize, long dataPageOffset) {
        this();
        this.type = type;
        this.encodings = encodings;
        this.pathInSchema = pathInSchema;
        this.codec = codec;
        this.numValues = numValues;
        markNumValuesSet(true);
        this.totalUncompressedSize = totalUncompressedSize;
        markTotalUncompressedSizeSet(true);
        this.totalCompressedSize = totalCompressedSize;
        markTotalCompressedSizeSet(true);
        this.dataPageOffset = dataPageOffset;
        markDataPageOffsetSet(true);
    }

    public void read(InputStream iprot, CompactProtocol compactProtocol) throws Exception {
        // reset is called before the first header and restore after STOP; the nested KeyValue,
        // Statistics and PageEncodingStats reads use the same protocol instance between these two
        // calls.
        compactProtocol.reset();
        do {
            // Each pass reads one field header; a STOP header ends the struct.
            TField schemeField = compactProtocol.readHeader(iprot);
            if (schemeField.type == TStop.STOP)
                break;
            switch (schemeField.id) {
                case 1:
                    if (schemeField.type == TStop.I32) {
                        // The integer is mapped to a name; a code outside 0 to 7 gives a null
                        // type, which write then leaves out.
                        int enumValue = compactProtocol.readInt(iprot);
                        type = physicalTypeName(enumValue);
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                case 2:
                    if (schemeField.type == TStop.LIST) {
                        // The list header carries an element count, which serves both as the
                        // initial capacity and as the loop bound; a count of 0 yields an empty,
                        // non-null list.
                        ByteIntPair byteMap = compactProtocol.readColumnType(iprot);
                        encodings = new ArrayList<>(byteMap.value);
                        for (int rndmType = 0; rndmType < byteMap.value; rndmType++) {
                            // Each element arrives as an integer code and is stored as the name
                            // Utf8Codec.toName returns for it.
                            String id = Utf8Codec.toName(compactProtocol.readInt(iprot));
                            encodings.add(id);
                        }
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                case 3:
                    if (schemeField.type == TStop.LIST) {
                        ByteIntPair byteMap = compactProtocol.readColumnType(iprot);
                        pathInSchema = new ArrayList<>(byteMap.value);
                        for (int rndmType = 0; rndmType < byteMap.value; rndmType++) {
                            String id = compactProtocol.readString(iprot);
                            pathInSchema.add(id);
                        }
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                case 4:
                    if (schemeField.type == TStop.I32) {
                        int enumValue = compactProtocol.readInt(iprot);
                        // Same mapping as for the type field; for example, 1 becomes "SNAPPY".
                        codec = compressionName(enumValue);
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                case 5:
                    if (schemeField.type == TStop.I64) {
                        numValues = compactProtocol.readLong(iprot);
                        markDataPageOffsetSet(true);
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                case 6:
                    if (schemeField.type == TStop.I64) {
                        totalUncompressedSize = compactProtocol.readLong(iprot);
                        markTotalUncompressedSizeSet(true);
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                case 7:
                    if (schemeField.type == TStop.I64) {
                        totalCompressedSize = compactProtocol.readLong(iprot);
                        markTotalCompressedSizeSet(true);
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                case 8:
                    if (schemeField.type == TStop.LIST) {
                        ByteIntPair byteMap = compactProtocol.readColumnType(iprot);
                        keyValueMetadata = new ArrayList<>(byteMap.value);
                        for (int rndmType = 0; rndmType < byteMap.value; rndmType++) {
                            // Each element is a nested struct that reads its own fields from the
                            // same stream.
                            KeyValue id = new KeyValue();
                            id.read(iprot, compactProtocol);
                            keyValueMetadata.add(id);
                        }
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                case 9:
                    if (schemeField.type == TStop.I64) {
                        dataPageOffset = compactProtocol.readLong(iprot);
                        markDataPageOffsetSet(true);
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                case 10:
                    if (schemeField.type == TStop.I64) {
                        indexPageOffset = compactProtocol.readLong(iprot);
                        markIndexPageOffsetSet(true);
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                case 11:
                    if (schemeField.type == TStop.I64) {
                        dictionaryPageOffset = compactProtocol.readLong(iprot);
                        markDictionaryPageOffsetSet(true);
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                case 12:
                    if (schemeField.type == TStop.STRUCT) {
                        // A new Statistics object replaces any earlier one if the field appears
                        // more than once.
                        statistics = new Statistics();
                        statistics.read(iprot, compactProtocol);
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    continue;
                default:
                    // Ids that are not listed are skipped by their wire type, so extra fields in
                    // the input do not stop the read.
                    SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    continue;
                case 13:
                    if (schemeField.type == TStop.LIST) {
                        ByteIntPair byteMap = compactProtocol.readColumnType(iprot);
                        encodingStats = new ArrayList<>(byteMap.value);
                        for (int rndmType = 0; rndmType < byteMap.value; rndmType++) {
                            PageEncodingStats id = new PageEncodingStats();
                            id.read(iprot, compactProtocol);
                            encodingStats.add(id);
                        }
                    } else {
                        SkipUtil.skip(compactProtocol, schemeField.type, iprot);
                    }
                    // This break leaves only the switch; the loop then goes on to the next header.
                    break;
            }
        } while (true);
        compactProtocol.restore();
        // validate has an empty body, so reading applies no checks after the last field.
        validate();
    }

    /**
     * Maps codes 0 to 7 to codec names (for example, 6 gives "ZSTD"); any other code gives null.
     */
    public String compressionName(int ibyte) {
        switch (ibyte) {
            case 0:
                return "UNCOMPRESSED";
            case 1:
                return "SNAPPY";
            case 2:
                return "GZIP";
            case 3:
                return "LZO";
            case 4:
                return "BROTLI";
            case 5:
                return "LZ4";
            case 6:
                return "ZSTD";
            case 7:
                return "LZ4_RAW";
            default:
                return null;
        }
    }

    /**
     * Inverse of compressionName; an unknown name gives -1. Comparing from the literal side means
     * a null name also gives -1 without throwing.
     */
    public int compressionCode(String name) {
        if ("UNCOMPRESSED".equals(name)) {
            return 0;
        } else if ("SNAPPY".equals(name)) {
            return 1;
        } else if ("GZIP".equals(name)) {
            return 2;
        } else if ("LZO".equals(name)) {
            return 3;
        } else if ("BROTLI".equals(name)) {
            return 4;
        } else if ("LZ4".equals(name)) {
            return 5;
        } else if ("ZSTD".equals(name)) {
            return 6;
        } else if ("LZ4_RAW".equals(name)) {
            return 7;
        } else {
            return -1;
        }
    }

    /**
     * Maps codes 0 to 7 to physical type names (for example, 7 gives "FIXED_LEN_BYTE_ARRAY"); any
     * other code gives null.
     */
    public String physicalTypeName(int ibyte) {
        switch (ibyte) {
            case 0:
                return "BOOLEAN";
            case 1:
                return "INT32";
            case 2:
                return "INT64";
            case 3:
                return "INT96";
            case 4:
                return "FLOAT";
            case 5:
                return "DOUBLE";
            case 6:
                return "BYTE_ARRAY";
            case 7:
                return "FIXED_LEN_BYTE_ARRAY";
            default:
                return null;
        }
    }

    public int physicalTypeCode(String name) {
        if ("BOOLEAN".equals(name)) {
            return 0;
        } else if ("INT32".equals(name)) {
            return 1;
        } else if ("INT64".equals(name)) {
            return 2;
        } else if ("INT96".equals(name)) {
            return 3;
        } else if ("FLOAT".equals(name)) {
            return 4;
        } else if ("DOUBLE".equals(name)) {
            return 5;
        } else if ("BYTE_ARRAY".equals(name) || "BINARY".equals(name)) {
            return 6;
        } else if ("FIXED_LEN_BYTE_ARRAY".equals(name)) {
            return 7;
        } else {
            return -1;
        }
    }

    public void validate() throws Exception {
    }

    public ArrayList<PageEncodingStats> getEncodingStats() {
        return encodingStats;
    }

    public boolean hasKeyValueMetadata() {
        return keyValueMetadata != null;
    }

    public boolean isDictionaryPageOffsetSet() {
        // Unboxes the flag; the no-argument constructor guarantees it is not null.
        return issetFlags[5];
    }

    public boolean hasStatistics() {
        return statistics != null;
    }

    public boolean hasEncodingStats() {
        return encodingStats != null;
    }

    public boolean isIndexPageOffsetSet() {
        return issetFlags[4];
    }

    public void markNumValuesSet(boolean value) {
        issetFlags[0] = value;
    }

    public void markTotalUncompressedSizeSet(boolean value) {
        issetFlags[1] = value;
    }

    public void markTotalCompressedSizeSet(boolean value) {
        issetFlags[2] = value;
    }

    public void markDataPageOffsetSet(boolean value) {
        issetFlags[3] = value;
    }

    public void markIndexPageOffsetSet(boolean value) {
        issetFlags[4] = value;
    }

    public void markDictionaryPageOffsetSet(boolean value) {
        issetFlags[5] = value;
    }

    public void write(CompactProtocol compactProtocol, OutputStream oprot) throws Exception {
        // Starts the struct using this class's descriptor before any field header is written.
        compactProtocol.resetFor(structDesc);
        if (type != null) {
            compactProtocol.writeFieldHeader(typeField, oprot);
            // An unrecognised type name is written as -1, which a later read turns into a null
            // type.
            compactProtocol.writeInt(physicalTypeCode(type), oprot);
            compactProtocol.flush();
        }
        if (encodings != null) {
            compactProtocol.writeFieldHeader(encodingsField, oprot);
            // A list is written as a header with the element wire type and count, then the
            // elements, then finish; encodings go out as I32 codes from Utf8Codec.toCode.
            compactProtocol.writeColumnType(new ByteIntPair(TStop.I32, encodings.size()), oprot);
            for (int _iter33 = 0; _iter33 < encodings.size(); _iter33++) {
                compactProtocol.writeInt(Utf8Codec.toCode(encodings.get(_iter33)), oprot);
            }
            compactProtocol.finish();
            compactProtocol.flush();
        }
        if (pathInSchema != null) {
            compactProtocol.writeFieldHeader(pathInSchemaField, oprot);
            // Path elements are written as strings; an empty list still writes the header with a
            // count of 0.
            compactProtocol.writeColumnType(new ByteIntPair(TStop.STRING, pathInSchema.size()), oprot);
            for (int _iter34 = 0; _iter34 < pathInSchema.size(); _iter34++) {
                compactProtocol.writeString(pathInSchema.get(_iter34), oprot);
            }
            compactProtocol.finish();
            compactProtocol.flush();
        }
        if (codec != null) {
            compactProtocol.writeFieldHeader(codecField, oprot);
            compactProtocol.writeInt(compressionCode(codec), oprot);
            compactProtocol.flush();
        }
        // numValues and the two sizes are written every time, whatever their flags say, so a
        // default-constructed object writes zeros here.
        compactProtocol.writeFieldHeader(numValuesField, oprot);
        compactProtocol.writeLong(numValues, oprot);
        compactProtocol.flush();
        compactProtocol.writeFieldHeader(totalUncompressedSizeField, oprot);
        compactProtocol.writeLong(totalUncompressedSize, oprot);
        compactProtocol.flush();
        compactProtocol.writeFieldHeader(totalCompressedSizeField, oprot);
        compactProtocol.writeLong(totalCompressedSize, oprot);
        compactProtocol.flush();
        if (keyValueMetadata != null && hasKeyValueMetadata()) {
            compactProtocol.writeFieldHeader(keyValueMetadataField, oprot);
            // Each KeyValue writes itself as a nested struct through the same protocol.
            compactProtocol.writeColumnType(new ByteIntPair(TStop.STRUCT, keyValueMetadata.size()), oprot);
            for (int _iter35 = 0; _iter35 < keyValueMetadata.size(); _iter35++) {
                keyValueMetadata.get(_iter35).write(compactProtocol, oprot);
            }
            compactProtocol.finish();
            compactProtocol.flush();
        }
        // dataPageOffset is written on every call, like the counts above.
        compactProtocol.writeFieldHeader(dataPageOffsetField, oprot);
        compactProtocol.writeLong(dataPageOffset, oprot);
        compactProtocol.flush();
        // The index and dictionary offsets are written only when their flags are set, so a stored
        // value of 0 is not written unless its flag is set.
        if (isIndexPageOffsetSet()) {
            compactProtocol.writeFieldHeader(indexPageOffsetField, oprot);
            compactProtocol.writeLong(indexPageOffset, oprot);
            compactProtocol.flush();
        }
        if (isDictionaryPageOffsetSet()) {
            compactProtocol.writeFieldHeader(dictionaryPageOffsetField, oprot);
            compactProtocol.writeLong(dictionaryPageOffset, oprot);
            compactProtocol.flush();
        }
        if (statistics != null && hasStatistics()) {
            compactProtocol.writeFieldHeader(statisticsField, oprot);
            // Statistics writes its own nested struct between this header and the flush.
            statistics.write(compactProtocol, oprot);
            compactProtocol.flush();
        }
        if (encodingStats != null && hasEncodingStats()) {
            compactProtocol.writeFieldHeader(encodingStatsField, oprot);
            compactProtocol.writeColumnType(new ByteIntPair(TStop.STRUCT, encodingStats.size()), oprot);
            for (int _iter36 = 0; _iter36 < encodingStats.size(); _iter36++) {
                encodingStats.get(_iter36).write(compactProtocol, oprot);
            }
            compactProtocol.finish();
            compactProtocol.flush();
        }
        // The STOP marker closes the struct; it is what ends read's loop when the bytes are read
        // back.
        compactProtocol.writeStop(oprot);
        compactProtocol.sync();
    }
}
