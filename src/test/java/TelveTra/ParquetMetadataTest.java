/*
 * Tests the Parquet footer structs, FileMetaData and the schema, row group, column chunk and page
 * header types below it, against the Thrift compact encoding. The first test reads the footer and
 * the first page header of each chunk from real files that DuckDB writes under four codecs. Other
 * tests build a sample footer in code, write it with CompactProtocol, read it back and compare
 * fields and bytes, using the write and read helpers. The chunk and sample helpers build that
 * footer. The last tests feed hand-made bytes to check that unknown fields are skipped and that
 * malformed input is refused.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParquetMetadataTest {

    @TempDir
    Path tmp;

    /** DuckDB writes the file; its footer and the first page header of every chunk are read. */
    @Test
    void readsFooterWrittenByDuckDb() throws Exception {
        // Each pair holds the name that DuckDB's COMPRESSION option takes and the codec name the
        // column metadata is expected to report.
        String[][] codecs = { { "uncompressed", "UNCOMPRESSED" }, { "snappy", "SNAPPY" }, { "gzip", "GZIP" },
                { "zstd", "ZSTD" } };
        for (String[] codec : codecs) {
            Path file = tmp.resolve(codec[0] + ".parquet");
            try (Connection c = DriverManager.getConnection("jdbc:duckdb:"); Statement s = c.createStatement()) {
                // 5000 rows with ROW_GROUP_SIZE 2048 give more than one row group. name takes 7
                // distinct values, and maybe is null for every i divisible by 5, which is 1000
                // rows.
                s.execute("COPY (SELECT i::INTEGER AS id, i * 1000 AS big, 'n' || (i % 7) AS name, i / 3.0 AS ratio,"
                        + " (i / 100)::DECIMAL(9,2) AS price, i % 2 = 0 AS flag,"
                        + " CASE WHEN i % 5 = 0 THEN NULL ELSE i END AS maybe FROM range(5000) t(i)) TO '"
                        + file.toString().replace("'", "''") + "' (FORMAT PARQUET, COMPRESSION '" + codec[0]
                        + "', ROW_GROUP_SIZE 2048)");
            }
            byte[] bytes = Files.readAllBytes(file);
            int n = bytes.length;
            // A Parquet file ends with the 4-byte magic PAR1, and just before it sits the footer
            // length as a 4-byte little-endian integer.
            assertEquals("PAR1", new String(bytes, n - 4, 4, StandardCharsets.US_ASCII));
            // The four bytes are combined low byte first, and masking with 0xff stops negative
            // bytes from sign-extending; for example, bytes 0x10, 0x02, 0, 0 give 0x0210, which is
            // 528.
            int len = (bytes[n - 8] & 0xff) | (bytes[n - 7] & 0xff) << 8 | (bytes[n - 6] & 0xff) << 16
                    | (bytes[n - 5] & 0xff) << 24;
            FileMetaData meta = new FileMetaData();
            // The footer is the len bytes just before the length field, so it starts at n - 8 -
            // len.
            meta.read(new ByteArrayInputStream(bytes, n - 8 - len, len), meta);

            assertEquals(5000, meta.numRows);
            assertTrue(meta.getCreatedBy().startsWith("DuckDB"), meta.getCreatedBy());
            List<SchemaElement> schema = meta.getSchema();
            // The schema is a flat list: a root element with 7 children, followed by the 7
            // columns, 8 elements in all.
            assertEquals(8, schema.size());
            assertEquals(7, schema.get(0).getNumChildren());
            String[] names = { "id", "big", "name", "ratio", "price", "flag", "maybe" };
            // price is INT32 because a DECIMAL of precision 9 fits in 32 bits, and maybe stays
            // INT64 because the CASE keeps i's BIGINT type.
            String[] types = { "INT32", "INT64", "BYTE_ARRAY", "DOUBLE", "INT32", "BOOLEAN", "INT64" };
            for (int i = 0; i < names.length; i++) {
                assertEquals(names[i], schema.get(i + 1).name);
                assertEquals(types[i], schema.get(i + 1).type);
                // DuckDB marks every column OPTIONAL, including those that hold no nulls.
                assertEquals("OPTIONAL", schema.get(i + 1).repetitionType);
            }
            // Index 3 is name, because index 0 is the root.
            assertEquals("UTF8", schema.get(3).convertedType);
            SchemaElement price = schema.get(5);
            assertEquals("DECIMAL", price.convertedType);
            assertEquals(9, price.precision);
            assertEquals(2, price.scale);

            long rows = 0;
            long nulls = 0;
            for (RowGroup group : meta.getRowGroups()) {
                rows += group.getNumRows();
                assertEquals(7, group.getColumns().size());
                for (int i = 0; i < 7; i++) {
                    ColumnMetaData column = group.getColumns().get(i).metaData;
                    assertEquals(List.of(names[i]), column.pathInSchema);
                    assertEquals(types[i], column.type);
                    assertEquals(codec[1], column.codec);
                    // No column is repeated, so each chunk holds exactly one value per row of its
                    // group, nulls included.
                    assertEquals(group.getNumRows(), column.numValues);
                    boolean dictionary = column.isDictionaryPageOffsetSet();
                    // When a chunk has a dictionary, its first page is the dictionary page, so the
                    // header is read from that offset rather than from the data page offset.
                    int offset = (int) (dictionary ? column.dictionaryPageOffset : column.dataPageOffset);
                    PageHeader page = new PageHeader();
                    page.read(new ByteArrayInputStream(bytes, offset, n - offset), new CompactProtocol());
                    if (dictionary) {
                        assertEquals("DICTIONARY_PAGE", page.readType);
                        assertEquals(7, page.getDictionaryPageHeader().getNumValues());
                        assertEquals("PLAIN", page.getDictionaryPageHeader().getEncoding());
                    } else {
                        assertEquals("DATA_PAGE", page.readType);
                        // A chunk without a dictionary has its whole group in the first data page,
                        // encoded with the first encoding the column lists.
                        assertEquals(group.getNumRows(), page.getDataPageHeader().getNumValues());
                        assertEquals(column.encodings.get(0), page.getDataPageHeader().getEncoding());
                    }
                    assertTrue(page.getCompressedPageSize() > 0);
                    // Index 6 is maybe, the only column with nulls, and its null counts summed
                    // over all groups must come to 1000.
                    if (i == 6) {
                        nulls += column.statistics.nullCount;
                    }
                }
            }
            assertEquals(5000, rows);
            assertEquals(1000, nulls);
            // More than one row group means the row and null sums above really add up across
            // groups.
            assertTrue(meta.getRowGroups().size() > 1);
        }
    }

    private static byte[] write(FileMetaData meta) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        meta.write(new CompactProtocol(), out);
        return out.toByteArray();
    }

    private static FileMetaData read(byte[] bytes) throws Exception {
        FileMetaData meta = new FileMetaData();
        meta.read(new ByteArrayInputStream(bytes), meta);
        return meta;
    }

    private static ColumnChunk chunk(String name, String type, long offset) {
        // Every chunk shares the same sizes and encodings; only the type, the name in the path and
        // the offset differ, and the dictionary page is placed 50 bytes before the data page.
        ColumnMetaData column = new ColumnMetaData(type, new ArrayList<>(List.of("PLAIN", "RLE")),
                new ArrayList<>(List.of("root", name)), "SNAPPY", 100, 900, 400, offset);
        column.dictionaryPageOffset = offset - 50;
        // The optional dictionary offset has its own set flag, which is marked here along with the
        // value.
        column.markDictionaryPageOffsetSet(true);
        column.statistics = new Statistics();
        // The bounds are slices of a larger array, as pages hand them out.
        byte[] backing = ("--" + name + "-min--" + name + "-max--").getBytes(StandardCharsets.UTF_8);
        // For amount the backing text is --amount-min--amount-max--, so min starts at 2 with
        // length 10 ("amount-min") and max starts at 6 + 8 = 14, also with length 10
        // ("amount-max").
        column.statistics.min = new Binary(backing, 2, name.length() + 4);
        column.statistics.max = new Binary(backing, name.length() + 8, name.length() + 4);
        PageEncodingStats stats = new PageEncodingStats();
        stats.pageType = "DATA_PAGE";
        stats.encoding = "RLE_DICTIONARY";
        stats.count = 3;
        column.encodingStats = new ArrayList<>(List.of(stats));
        KeyValue kv = new KeyValue();
        kv.key = "column";
        kv.value = name;
        column.keyValueMetadata = new ArrayList<>(List.of(kv));
        ColumnChunk chunk = new ColumnChunk(offset);
        chunk.metaData = column;
        return chunk;
    }

    private static FileMetaData sample() {
        ArrayList<SchemaElement> schema = new ArrayList<>();
        // The root's two children are the id and amount elements that follow it in the flat list.
        schema.add(new SchemaElement("root").setNumChildren(2).setRepetitionType("REQUIRED"));
        schema.add(new SchemaElement("id").setType("INT64").setRepetitionType("REQUIRED"));
        schema.add(new SchemaElement("amount").setType("FIXED_LEN_BYTE_ARRAY").setTypeLength(16)
                .setRepetitionType("OPTIONAL").setConvertedType("DECIMAL").setPrecision(38).setScale(4));
        ArrayList<RowGroup> groups = new ArrayList<>();
        // The first group has two chunks and the second has only id, with 100 and 7 rows, which
        // add up to the 107 rows the file declares.
        groups.add(new RowGroup(new ArrayList<>(List.of(chunk("id", "INT64", 1000), chunk("amount",
                "FIXED_LEN_BYTE_ARRAY", 5000))), 8000, 100));
        groups.add(new RowGroup(new ArrayList<>(List.of(chunk("id", "INT64", 9000))), 900, 7));
        FileMetaData meta = new FileMetaData(1, schema, 107, groups);
        KeyValue kv = new KeyValue();
        // The entry gets a key but no value, so the round trip also covers an optional string left
        // unset.
        kv.key = "writer.note";
        meta.addToKeyValueMetadata(kv);
        return meta.setCreatedBy("TelveTra test");
    }

    /** Written by CompactProtocol, read back: every field, nested ones included, comes back. */
    @Test
    void fileMetaDataRoundTrip() throws Exception {
        byte[] bytes = write(sample());
        FileMetaData back = read(bytes);

        assertEquals(1, back.version);
        assertEquals(107, back.numRows);
        assertEquals("TelveTra test", back.getCreatedBy());
        assertEquals("writer.note", back.getKeyValueMetadata().get(0).key);
        // The value left unset in sample comes back as null, not as an empty string.
        assertNull(back.getKeyValueMetadata().get(0).value);
        SchemaElement amount = back.getSchema().get(2);
        assertEquals("amount", amount.name);
        assertEquals("FIXED_LEN_BYTE_ARRAY", amount.type);
        assertEquals(16, amount.typeLength);
        assertEquals("DECIMAL", amount.convertedType);
        assertEquals(38, amount.precision);
        assertEquals(4, amount.scale);
        assertEquals(2, back.getSchema().get(0).getNumChildren());
        assertEquals(2, back.getRowGroups().size());
        RowGroup first = back.getRowGroups().get(0);
        assertEquals(8000, first.getTotalByteSize());
        assertEquals(100, first.getNumRows());
        ColumnMetaData column = first.getColumns().get(1).metaData;
        assertEquals(5000, first.getColumns().get(1).fileOffset);
        assertEquals(List.of("root", "amount"), column.pathInSchema);
        assertEquals(List.of("PLAIN", "RLE"), column.encodings);
        assertEquals("SNAPPY", column.codec);
        assertEquals(100, column.numValues);
        assertEquals(900, column.totalUncompressedSize);
        assertEquals(400, column.totalCompressedSize);
        assertEquals(5000, column.dataPageOffset);
        // 4950 is the data offset of 5000 less the 50 that chunk places the dictionary before it.
        assertEquals(4950, column.dictionaryPageOffset);
        // No index page offset was ever set, so its flag is still clear after reading.
        assertFalse(column.isIndexPageOffsetSet());
        // toBytes must return just the slice, not the whole backing array, or the string would
        // carry the surrounding dashes and the other bound.
        assertEquals("amount-min", new String(column.statistics.min.toBytes(), StandardCharsets.UTF_8));
        assertEquals("amount-max", new String(column.statistics.max.toBytes(), StandardCharsets.UTF_8));
        assertEquals("RLE_DICTIONARY", column.getEncodingStats().get(0).encoding);
        assertEquals("DATA_PAGE", column.getEncodingStats().get(0).pageType);
        assertEquals(3, column.getEncodingStats().get(0).count);
        assertEquals("amount", column.keyValueMetadata.get(0).value);
        assertEquals(9000, back.getRowGroups().get(1).getColumns().get(0).metaData.dataPageOffset);
        // Written again, the struct gives the same bytes.
        assertArrayEquals(bytes, write(back));
    }

    /** Fields of every wire type that FileMetaData does not know are skipped; the known ones after them are read. */
    @Test
    void unknownFieldsAreSkipped() throws Exception {
        byte[] plain = write(sample());
        assertEquals(0x15, plain[0]); // version: id delta 1, type i32
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0xAC, // field 10, struct
                0x17, 1, 2, 3, 4, 5, 6, 7, 8, // 1: double
                0x13, 0x7F, // 2: byte
                0x11, // 3: bool true
                0x1B, 0x02, (byte) 0x85, 0x01, 'a', 0x06, 0x01, 'b', 0x01, // 4: map<string,i32> of 2
                0x1A, 0x26, 0x02, 0x04, // 5: set<i64> of 2
                0x19, 0x21, 0x01, 0x02, // 6: list<bool> of 2
                0x0C, 0x28, 0x18, 0x01, 'x', 0x00, // 20 (full id): struct with a string
                0x1B, 0x00, // 21: empty map
                0x00, // end of field 10
                0x05, 0x02 }); // version with its full id, since ids now go down
        // The original first byte is skipped because the prefix already ends with the version
        // field; the rest of the plain bytes follow unchanged.
        out.write(plain, 1, plain.length - 1);
        FileMetaData back = read(out.toByteArray());
        assertEquals("TelveTra test", back.getCreatedBy());
        // Writing the parsed struct again gives exactly the plain bytes, so the skipped fields
        // leave nothing behind in it.
        assertArrayEquals(plain, write(back));

        // An unknown field inside a nested struct, before its known fields.
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        chunk.write(new byte[] { 0x06, 0x10, 0x01, // field 8 (full id), i64
                0x06, 0x04, 0x20, // field 2 (full id): file_offset 16
                0x00 });
        ColumnChunk read = new ColumnChunk();
        read.read(new ByteArrayInputStream(chunk.toByteArray()), new CompactProtocol());
        assertEquals(16, read.fileOffset);
        // The input never carried metaData, so the field stays null.
        assertNull(read.metaData);
    }

    /** Page headers of each kind are written and read back. */
    @Test
    void pageHeadersRoundTrip() throws Exception {
        DataPageHeader data = new DataPageHeader(50, "RLE_DICTIONARY", "RLE", "BIT_PACKED");
        data.statistics = new Statistics();
        // The max is a one-byte slice at offset 2, so only the byte 7 should be written.
        data.statistics.max = new Binary(new byte[] { 9, 9, 7 }, 2, 1);
        PageHeaderV2 v2 = new PageHeaderV2(60, 5, 40, "DELTA_BINARY_PACKED", 12, 3);
        // compressed is set to false, and the read must give back false.
        v2.compressed = false;
        v2.statistics = new PageStatistics();
        v2.statistics.min = new Binary("lo");
        DictionaryPageHeader2 dictionary = new DictionaryPageHeader2(8, "PLAIN");
        // There is one header of each kind, and each has only its matching sub-header set.
        PageHeader[] headers = { new PageHeader("DATA_PAGE", 300, 200).setDataPageHeader(data),
                new PageHeader("DATA_PAGE_V2", 310, 210).setDataPageHeaderV2(v2),
                new PageHeader("DICTIONARY_PAGE", 64, 64).setDictionaryPageHeader(dictionary) };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CompactProtocol protocol = new CompactProtocol();
        for (PageHeader header : headers) {
            // All three headers are written back to back into one stream through a single protocol
            // instance.
            header.write(protocol, out);
        }
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        PageHeader[] back = new PageHeader[3];
        for (int i = 0; i < 3; i++) {
            back[i] = new PageHeader();
            // Each read has to stop exactly at the end of its header, or the next one would start
            // out of step; the available check after the loop confirms that no bytes are left
            // over.
            back[i].read(in, protocol);
            assertEquals(headers[i].type, back[i].readType);
            assertEquals(headers[i].getUncompressedPageSize(), back[i].getUncompressedPageSize());
            assertEquals(headers[i].getCompressedPageSize(), back[i].getCompressedPageSize());
        }
        assertEquals(0, in.available());

        DataPageHeader d = back[0].getDataPageHeader();
        assertEquals(50, d.getNumValues());
        assertEquals("RLE_DICTIONARY", d.getEncoding());
        assertEquals("RLE", d.getDefinitionLevelEncoding());
        assertEquals("BIT_PACKED", d.getRepetitionLevelEncoding());
        assertArrayEquals(new byte[] { 7 }, d.statistics.max.toBytes());
        // Only max was set on the data page statistics, so min stays null.
        assertNull(d.statistics.min);

        PageHeaderV2 h = back[1].getDataPageHeaderV2();
        assertEquals(60, h.getNumValues());
        assertEquals(5, h.getNumNulls());
        assertEquals(40, h.getNumRows());
        assertEquals("DELTA_BINARY_PACKED", h.getEncoding());
        assertEquals(12, h.getDefinitionLevelsByteLength());
        assertEquals(3, h.getRepetitionLevelsByteLength());
        assertFalse(h.isCompressed());
        assertEquals("lo", new String(h.statistics.min.toBytes(), StandardCharsets.UTF_8));

        assertEquals(8, back[2].getDictionaryPageHeader().getNumValues());
        assertEquals("PLAIN", back[2].getDictionaryPageHeader().getEncoding());
        assertFalse(back[2].getDictionaryPageHeader().isSortedSet());
    }

    /** Metadata that breaks the rules is refused with an error, not read as something else. */
    @Test
    void malformedMetadataIsRejected() throws Exception {
        FileMetaData noGroups = sample();
        // row_groups is a required field, so a footer written without it must fail on read, with
        // the field's name in the message.
        noGroups.rowGroups = null;
        Exception e = assertThrows(Exception.class, () -> read(write(noGroups)));
        assertTrue(e.getMessage().contains("row_groups"), e.getMessage());

        // type nibble 13 does not exist
        e = assertThrows(Exception.class, () -> read(new byte[] { 0x1D, 0x00 }));
        assertTrue(e.getMessage().contains("type"), e.getMessage());

        // a list whose size varint is negative
        e = assertThrows(Exception.class, () -> read(new byte[] { 0x29, (byte) 0xFC, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, 0x0F }));
        assertTrue(e.getMessage().contains("Negative"), e.getMessage());

        // the footer cut short inside its last string
        byte[] whole = write(sample());
        // With the last 5 bytes removed, the reader reaches the end before a string's declared
        // length and says how many bytes it only got.
        e = assertThrows(Exception.class, () -> read(Arrays.copyOf(whole, whole.length - 5)));
        assertTrue(e.getMessage().contains("only got"), e.getMessage());

        // a key/value entry without its required key
        e = assertThrows(Exception.class, () -> new KeyValue().read(new ByteArrayInputStream(new byte[] { 0x28,
                0x01, 'v', 0x00 }), new CompactProtocol()));
        // The key is required, so an entry that carries only a value fails, and the message names
        // key.
        assertTrue(e.getMessage().contains("key"), e.getMessage());
    }
}
