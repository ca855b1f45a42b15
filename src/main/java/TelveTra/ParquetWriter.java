/*
 * Writes a Parquet-format file: a leading PAR1 magic, then blocks of column chunks built from an
 * optional dictionary page and data pages, then a footer. The footer holds the metadata, its
 * length and a closing magic. A WriterState machine enforces the call order: start, then for each
 * block startBlock, per column startColumn, page writes and endColumn, then endBlock, and finally
 * end. Any call out of that order throws IOException. Byte totals and encodings for each column
 * build up in fields until endColumn adds them to the current block's metadata, and end serializes
 * every collected block.
 */
package TelveTra;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ParquetWriter {
    private MetadataConverter sink = new MetadataConverter();
    /**
     * Passed unchanged into the footer's FileMetadata when end runs.
     */
    private final DictionaryPageIndex compressor;

    private final CountingDataOutputStream output;
    private FooterSink footerSink;
    private ArrayList<BlockMetadata> blocks = new ArrayList<BlockMetadata>();

    private BlockMetadata currentBlock;
    /**
     * Holds the recordCount given to startBlock; endBlock stores it as the block's row count.
     */
    private long blockStart;

    private EncodingStats.Builder statsBuilder;
    private HashSet<QueryBackend> encodings;
    /**
     * Byte totals for the current column, page headers included; startColumn and endColumn reset
     * both.
     */
    private long totalUncompressed;
    private long totalCompressed;
    
    private CodecSpec codec;
    private ColumnPath columnDesc;
    private String columnName;
    /**
     * The valueCount passed to startColumn, copied into the chunk metadata.
     */
    private long columnStart;
    private long firstDataPageOffset;
    private long dictionaryPageOffset;

    /**
     * Starts as StartState; each public step replaces it with the state its transition returns, or
     * throws first.
     */
    private WriterState state = new StartState();

    public enum WriteMode {CREATE, OVERWRITE}

    ;

    public ParquetWriter(Configuration conf, DictionaryPageIndex compressor, String file, WriteMode mode, long footerLength, int maxPaddingSize) throws Exception {
        this.compressor = compressor;
        boolean overwrite = mode == WriteMode.OVERWRITE;
        this.output = new CountingDataOutputStream(file);
        // The footerLength is kept by FixedSizeFooter and returned by getEstimatedLength.
        this.footerSink = FixedSizeFooter.of(footerLength);
        this.statsBuilder = new EncodingStats.Builder();
    }

    public void start() throws Exception {
        state = state.onStart();
        byte[] MAGIC = ErrorContext.toBytes("PAR1", "ASCII");
        output.write(MAGIC, 0, MAGIC.length);
    }

    public void startBlock(long recordCount) throws Exception {
        state = state.onBlockStart();
        // FixedSizeFooter.write does nothing, so with the sink built in the constructor this adds
        // no bytes.
        footerSink.write(output);
        currentBlock = new BlockMetadata();
        this.blockStart = recordCount;
    }

    public void startColumn(ColumnDescriptor2 descriptor, long valueCount, CodecSpec codecName) throws Exception {
        state = state.onColumnStart();
        // Stats and encodings are reset so that each column's metadata reflects only its own
        // pages.
        statsBuilder.clear();
        encodings = new HashSet<QueryBackend>();
        columnDesc = ColumnPath.get(descriptor.getPath());
        columnName = descriptor.getTypeName();
        codec = codecName;
        columnStart = valueCount;
        firstDataPageOffset = output.getBytesWritten();
        totalCompressed = 0;
        totalUncompressed = 0;
    }

    public void writeDictionaryPage(DictionaryPageHeader raw) throws Exception {
        // Uses the data-page transition, so a dictionary page is accepted only between startColumn
        // and endColumn.
        state = state.onDataPage();
        dictionaryPageOffset = output.getBytesWritten();
        int uncompressedSize = raw.getUncompressedSize();
        int compressedSize = (int) raw.getBytes().size();

        sink.writeDictionaryPageHeader(uncompressedSize, compressedSize, raw.getValueCount(), raw.getEncoding(), output);

        // The header size is the stream growth caused by writing the header, and it is added to
        // both totals. For example, a 20-byte header with sizes of 100 uncompressed and 60
        // compressed adds 120 and 80.
        long packetLength = output.getBytesWritten() - dictionaryPageOffset;
        totalUncompressed += uncompressedSize + packetLength;
        totalCompressed += compressedSize + packetLength;

        raw.getBytes().writeTo(output);
        statsBuilder.addDictionaryEncoding(raw.getEncoding());
        encodings.add(raw.getEncoding());
    }

    void writeColumnChunk(ByteSequence pageData, long pageUncompressedSize, long pageCompressedSize, HashSet<QueryBackend> rlEncodings, HashSet<QueryBackend> dlEncodings, List<QueryBackend> dataEncodings) throws Exception {
        state = state.onDataPage();
        // pageData holds the header plus the compressed body, so the header size is its length
        // minus pageCompressedSize; for example, 90 bytes with 70 compressed gives a 20-byte
        // header.
        long pageHeaderSize = pageData.size() - pageCompressedSize;

        totalUncompressed += pageUncompressedSize + pageHeaderSize;
        totalCompressed += pageCompressedSize + pageHeaderSize;
        pageData.writeTo(output);
        statsBuilder.addDataEncodings(dataEncodings);
        if (rlEncodings.isEmpty()) {
            statsBuilder.markNoLevelEncodings();
        }
        // encodings is a set, so an encoding used by several pages is recorded once.
        for (QueryBackend rlEncoding : rlEncodings) encodings.add(rlEncoding);
        for (QueryBackend dlEncoding : dlEncodings) encodings.add(dlEncoding);
        for (QueryBackend dataEncoding : dataEncodings) encodings.add(dataEncoding);
    }

    public void endColumn() throws IOException {
        state = state.onColumnEnd();
        // Only uncompressed bytes are added to the block's total byte size; the compressed total
        // goes only into the chunk metadata.
        currentBlock.addColumn(ColumnChunkMetadata.create(columnDesc, columnName, codec, statsBuilder.build(), encodings, firstDataPageOffset, dictionaryPageOffset, columnStart, totalCompressed, totalUncompressed));
        currentBlock.setTotalByteSize(currentBlock.getTotalByteSize() + totalUncompressed);
        totalUncompressed = 0;
        totalCompressed = 0;
    }

    public void endBlock() throws IOException {
        state = state.onBlockEnd();
        currentBlock.setRowCount(blockStart);
        blocks.add(currentBlock);
        currentBlock = null;
    }

    public void end(HashMap<String, String> extraMetaData) throws Exception {
        // Allowed only from BlockState, so calling end inside a block or column throws.
        state = state.onEnd();
        ParquetMetadata footer = new ParquetMetadata(new FileMetadata(compressor, extraMetaData, "parquet-mr version 1.9.0 (build 38262e2c80015d0935dad20f8e18f2d6f9fbd03c)"), blocks);
        writeFooter(footer, output);
        // The stream is closed here, and FinishedState rejects every further call.
        output.close();
    }

    private void writeFooter(ParquetMetadata footer, CountingDataOutputStream out) throws Exception {
        // Records where the footer starts, so its serialized length can be written after it as an
        // int, followed by the closing magic.
        long footerIndex = out.getBytesWritten();
        sink.convertFooter(1, footer).write(new CompactProtocol(), out);
        BytesUtil.writeInt(out, (int) (out.getBytesWritten() - footerIndex));
        byte[] MAGIC = ErrorContext.toBytes("PAR1", "ASCII");
        out.write(MAGIC, 0, MAGIC.length);
    }

    public long getPos() {
        return output.getBytesWritten();
    }

    /**
     * Returns the fixed footerLength given to the constructor, whatever has been written so far.
     */
    public long getEstimatedLength() throws Exception {
        return footerSink.getLength(output);
    }

    /**
     * The base state rejects every transition; each subclass overrides only the transitions
     * allowed from it.
     */
    public class WriterState {
        public WriterState onStart() throws IOException {
            return failInvalidState();
        }

        public WriterState onBlockStart() throws IOException {
            return failInvalidState();
        }

        public WriterState onColumnStart() throws IOException {
            return failInvalidState();
        }

        public WriterState onDataPage() throws IOException {
            return failInvalidState();
        }

        public WriterState onColumnEnd() throws IOException {
            return failInvalidState();
        }

        public WriterState onBlockEnd() throws IOException {
            return failInvalidState();
        }

        public WriterState onEnd() throws IOException {
            return failInvalidState();
        }

        /**
         * The message names the current state class to show where the call sequence broke.
         */
        private WriterState failInvalidState() throws IOException {
            throw new IOException("The file being written is in an invalid state. Probably caused by an error thrown previously. Current state: " + this.getClass());
        }
    }

    public class StartState extends WriterState {
        @Override
        public WriterState onStart() {
            return new BlockState();
        }
    }

    public class BlockState extends WriterState {
        @Override
        public WriterState onBlockStart() {
            return new ColumnState();
        }

        @Override
        public WriterState onEnd() {
            return new FinishedState();
        }
    }

    public class ColumnState extends WriterState {
        @Override
        public WriterState onColumnStart() {
            return new RowGroupState();
        }

        @Override
        public WriterState onBlockEnd() {
            return new BlockState();
        }
    }

    /**
     * Inside a column any number of pages may be written; only endColumn leaves this state.
     */
    public class RowGroupState extends WriterState {
        @Override
        public WriterState onDataPage() {
            return this;
        }

        @Override
        public WriterState onColumnEnd() {
            return new ColumnState();
        }
    }

    /**
     * Has no transitions, so every call after end throws.
     */
    public class FinishedState extends WriterState {
    }

    /**
     * write is called at each block start, and getLength serves getEstimatedLength.
     */
    static interface FooterSink {
        void write(CountingDataOutputStream out) throws Exception;

        long getLength(CountingDataOutputStream out) throws Exception;
    }

    /**
     * Writes nothing and reports the fixed length it was built with.
     */
    static class FixedSizeFooter implements FooterSink {
        public static FixedSizeFooter of(long size) {
            return new FixedSizeFooter(size);
        }

        private final long offset;

        private FixedSizeFooter(long offset) {
            this.offset = offset;
        }

        @Override
        public void write(CountingDataOutputStream out) {
        }

        @Override
        public long getLength(CountingDataOutputStream out) {
            return offset;
        }
    }
}
