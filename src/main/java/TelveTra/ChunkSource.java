package TelveTra;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Collects the compressed pages of one column chunk in memory, each behind its page header, and
 * the compressed dictionary page; writeTo then writes them as one column chunk of a file.
 */
public class ChunkSource {
    private final ColumnDescriptor2 column;
    private final PageCodecRegistry.PageCompressor compressor;
    private final MetadataConverter converter = new MetadataConverter();
    private final ByteArrayOutputStream pages = new ByteArrayOutputStream();
    private DictionaryPageHeader dictionaryPage;
    /**
     * These lengths count only page bodies: no page headers and no dictionary page.
     */
    private long uncompressedLength;
    private long compressedLength;
    private long totalValueCount;
    /**
     * Level encodings are sets without order. Data encodings keep the order they were first seen
     * in and reach the writer in that order.
     */
    private final HashSet<QueryBackend> rlEncodings = new HashSet<QueryBackend>();
    private final HashSet<QueryBackend> dlEncodings = new HashSet<QueryBackend>();
    private final LinkedHashSet<QueryBackend> dataEncodings = new LinkedHashSet<QueryBackend>();

    public ChunkSource(ColumnDescriptor2 column, PageCodecRegistry.PageCompressor compressor) {
        this.column = column;
        this.compressor = compressor;
    }

    public void writePage(ByteSequence bytes, int valueCount, QueryBackend rlEncoding,
                          QueryBackend dlEncoding, QueryBackend valuesEncoding) throws Exception {
        // The size before compression goes in the page header and the chunk totals.
        long uncompressedSize = bytes.size();
        // the compressor reuses its buffer, so its output is written out before the next page
        ByteSequence compressed = compressor.compress(bytes);
        long compressedSize = compressed.size();
        // Page header sizes are ints, so a larger page is refused before anything of it is
        // written.
        if (uncompressedSize > Integer.MAX_VALUE || compressedSize > Integer.MAX_VALUE) {
            throw new ProcessingException("", "A page of column " + column + " is larger than 2 GB.");
        }
        // The header goes first, then the compressed body.
        converter.writePageHeader((int) uncompressedSize, (int) compressedSize, valueCount,
                rlEncoding, dlEncoding, valuesEncoding, pages);
        compressed.writeTo(pages);
        uncompressedLength += uncompressedSize;
        compressedLength += compressedSize;
        totalValueCount += valueCount;
        rlEncodings.add(rlEncoding);
        dlEncodings.add(dlEncoding);
        dataEncodings.add(valuesEncoding);
    }

    public void writeDictionaryPage(DictionaryPageHeader page) throws Exception {
        // A chunk holds at most one dictionary page.
        if (dictionaryPage != null) {
            throw new ProcessingException("", "Column " + column + " has a dictionary page already.");
        }
        // The dictionary page is held until writeTo, after later pages have been compressed, so it
        // must not rest on the compressor's reused buffer.
        ByteSequence compressed = ByteSequence.flatten(compressor.compress(page.getBytes()));
        // Keeps the uncompressed size of the original page next to the compressed bytes.
        dictionaryPage = new DictionaryPageHeader(compressed, (int) page.getBytes().size(), page.getValueCount(), page.getEncoding());
    }

    /** The bytes of the pages held. */
    public long getSize() {
        // Data pages count with their headers; the dictionary page counts its compressed bytes
        // only.
        return pages.size() + (dictionaryPage == null ? 0 : dictionaryPage.getBytes().size());
    }

    /** Writes the column chunk: the dictionary page first, then the data pages. */
    public void writeTo(ParquetWriter writer) throws Exception {
        // The value count covers data pages only; the dictionary page's values are not added.
        writer.startColumn(column, totalValueCount, compressor.getSpec());
        if (dictionaryPage != null) {
            writer.writeDictionaryPage(dictionaryPage);
        }
        writer.writeColumnChunk(ByteSequence.fromBytes(pages.toByteArray()), uncompressedLength, compressedLength,
                rlEncodings, dlEncodings, new ArrayList<QueryBackend>(dataEncodings));
        writer.endColumn();
    }
}
