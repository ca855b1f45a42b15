/*
 * Converts the writer's page and file details into the format's structs. Page headers are built
 * and serialized at once, each with a new CompactProtocol, onto the caller's stream. convertFooter
 * builds a FileMetaData in memory from a ParquetMetadata, turning each block into a row group and
 * flattening the schema tree depth first. Every encoding is carried as its string form through
 * name().
 */
package TelveTra;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * Turns what the writer knows into the Thrift structs of the format: page headers, written
 * straight to the file, and the footer (FileMetaData) of a finished file.
 */
public class MetadataConverter {

    /**
     * String.valueOf gives the encoding's toString, or the text "null" for a null encoding rather
     * than throwing.
     */
    private static String name(QueryBackend encoding) {
        return String.valueOf(encoding);
    }

    /**
     * Writes the header of a dictionary page: its sizes, entry count and encoding.
     */
    public void writeDictionaryPageHeader(int uncompressedSize, int compressedSize, int valueCount, QueryBackend encoding,
                                    OutputStream out) throws Exception {
        // The page type is passed as its name; the dictionary header then gives the entry count
        // and encoding.
        PageHeader header = new PageHeader("DICTIONARY_PAGE", uncompressedSize, compressedSize);
        header.setDictionaryPageHeader(new DictionaryPageHeader2(valueCount, name(encoding)));
        header.write(new CompactProtocol(), out);
    }

    /** Writes the header of a data page (format 1): sizes, value count and the three encodings. */
    public void writePageHeader(int uncompressedSize, int compressedSize, int valueCount, QueryBackend rlEncoding,
                                QueryBackend dlEncoding, QueryBackend valuesEncoding, OutputStream out) throws Exception {
        PageHeader header = new PageHeader("DATA_PAGE", uncompressedSize, compressedSize);
        // DataPageHeader takes the encodings as values, definition levels, then repetition levels,
        // the reverse of this method's parameter order.
        header.setDataPageHeader(new DataPageHeader(valueCount, name(valuesEncoding), name(dlEncoding), name(rlEncoding)));
        header.write(new CompactProtocol(), out);
    }

    /** The footer of a file: schema, row count, row groups, key/value metadata and writer name. */
    public FileMetaData convertFooter(int version, ParquetMetadata footer) {
        // Row counts are summed over every block, and row groups keep the footer's block order.
        // Blocks of 100 and 50 rows give 150 rows and two row groups.
        FileMetadata file = footer.getFileMetadata();
        ArrayList<RowGroup> rowGroups = new ArrayList<RowGroup>();
        long rows = 0;
        for (BlockMetadata block : footer.getBlocks()) {
            rows += block.getRowCount();
            rowGroups.add(convertBlock(block));
        }
        FileMetaData result = new FileMetaData(version, convertSchema(file.getSchema()), rows, rowGroups);
        // Key/value metadata is optional; a null map adds no entries.
        if (file.getKeyValueMetadata() != null) {
            for (Map.Entry<String, String> entry : file.getKeyValueMetadata().entrySet()) {
                KeyValue kv = new KeyValue();
                kv.key = entry.getKey();
                kv.value = entry.getValue();
                result.addToKeyValueMetadata(kv);
            }
        }
        result.setCreatedBy(file.getCreatedBy());
        return result;
    }

    private RowGroup convertBlock(BlockMetadata block) {
        ArrayList<ColumnChunk> chunks = new ArrayList<ColumnChunk>();
        for (ColumnChunkMetadata column : block.getColumns()) {
            // Encodings are listed in the order the column returns them.
            ArrayList<String> encodings = new ArrayList<String>();
            for (QueryBackend encoding : column.getEncodings()) {
                encodings.add(name(encoding));
            }
            // The first data page offset is both the chunk's file offset and a field of its
            // ColumnMetaData.
            ColumnChunk chunk = new ColumnChunk(column.getFirstDataPageOffset());
            chunk.metaData = new ColumnMetaData(column.getType(), encodings, column.getPath().toList(),
                    column.getCodec().getName(), column.getValueCount(), column.getTotalUncompressedSize(),
                    column.getTotalSize(), column.getFirstDataPageOffset());
            // With no encoding stats, neither the dictionary page offset nor any page encoding
            // stats are written.
            EncodingStats stats = column.getEncodingStats();
            if (stats != null) {
                // The dictionary offset is an optional field, so it is both set and marked as set,
                // and only when the stats report dictionary pages.
                if (stats.hasDictionaryPages()) {
                    chunk.metaData.dictionaryPageOffset = column.getDictionaryPageOffset();
                    chunk.metaData.markDictionaryPageOffsetSet(true);
                }
                // Dictionary page entries come first, then data page entries, labelled
                // DATA_PAGE_V2 when the stats say V2 pages were used.
                chunk.metaData.encodingStats = new ArrayList<PageEncodingStats>();
                addEncodingStats(chunk.metaData.encodingStats, "DICTIONARY_PAGE", stats.getDictionaryPages());
                addEncodingStats(chunk.metaData.encodingStats, stats.usesV2Pages() ? "DATA_PAGE_V2" : "DATA_PAGE", stats.getDataPages());
            }
            chunks.add(chunk);
        }
        return new RowGroup(chunks, block.getTotalByteSize(), block.getRowCount());
    }

    private void addEncodingStats(ArrayList<PageEncodingStats> list, String pageType, Map<QueryBackend, Integer> counts) {
        // One stats entry is added per encoding, giving that encoding's page count for this page
        // type.
        for (Map.Entry<QueryBackend, Integer> entry : counts.entrySet()) {
            PageEncodingStats stats = new PageEncodingStats();
            stats.pageType = pageType;
            stats.encoding = name(entry.getKey());
            stats.count = entry.getValue();
            list.add(stats);
        }
    }

    /** The schema flattened depth first, the root first with its child count. */
    private ArrayList<SchemaElement> convertSchema(DictionaryPageIndex schema) {
        ArrayList<SchemaElement> elements = new ArrayList<SchemaElement>();
        // The root holds only the count of its top-level fields; addFields appends all descendants
        // after it.
        SchemaElement root = new SchemaElement(schema.getName());
        root.setNumChildren(schema.getFields().size());
        elements.add(root);
        addFields(schema, elements);
        return elements;
    }

    /**
     * Each group is added before its children, which follow it at once, so the tree can be rebuilt
     * from numChildren. A root with field a and group g holding b and c gives root(2), a, g(2), b,
     * c.
     */
    private void addFields(GroupType group, ArrayList<SchemaElement> elements) {
        for (DictionaryEntry entry : group.getFields()) {
            SchemaElement element = new SchemaElement(entry.getName());
            element.setRepetitionType(DictionaryEntry.nameOf(entry.getRepetition()));
            // The converted type is set only when the entry names one.
            if (entry.getTypeName() != null) {
                element.setConvertedType(entry.getTypeName());
            }
            // A group gets its child count and recursion; continue skips the primitive fields
            // below.
            if (entry instanceof GroupType) {
                element.setNumChildren(((GroupType) entry).getFields().size());
                elements.add(element);
                addFields((GroupType) entry, elements);
                continue;
            }
            // Any entry that is not a GroupType must be a FieldSpec for this cast to succeed.
            FieldSpec field = (FieldSpec) entry;
            element.setType(field.getType());
            // Only fixed-length byte arrays carry a type length.
            if ("FIXED_LEN_BYTE_ARRAY".equals(field.getType())) {
                element.setTypeLength(field.getTypeLength());
            }
            // A precision of 0 or less means no decimal sizing, so precision and scale are then
            // left unset.
            if (field.getSizing().getPrecision() > 0) {
                element.setPrecision(field.getSizing().getPrecision());
                element.setScale(field.getSizing().getScale());
            }
            elements.add(element);
        }
    }
}
