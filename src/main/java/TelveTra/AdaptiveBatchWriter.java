package TelveTra;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes rows into row groups of a file: rows go through the row writer into the columns, and the
 * row group is written out once its columns hold about blockSize bytes. When that is checked
 * adapts to the row size seen, so that the size is not summed for every row.
 */
public class AdaptiveBatchWriter {
    /**
     * Writes a check of the summed column size at least every 100 rows, and never more than 10000
     * rows apart.
     */
    private static final int MIN_ROWS_FOR_CHECK = 100;
    private static final int MAX_ROWS_FOR_CHECK = 10000;

    private final ParquetWriter writer;
    private final RowWriterBase rowWriter;
    private final DictionaryPageIndex schema;
    private final HashMap<String, String> metadata;
    private final long blockSize;
    private final PageCodecRegistry.PageCompressor compressor;
    private final boolean validating;
    private final WriterConfig config;
    private ChunkSourceFactory pages;
    private ChunkCache columns;
    private long rowCount;
    private long nextCheck = MIN_ROWS_FOR_CHECK;
    private boolean finished;

    public AdaptiveBatchWriter(ParquetWriter writer, RowWriterBase rowWriter, DictionaryPageIndex schema,
                               HashMap<String, String> metadata, long blockSize, PageCodecRegistry.PageCompressor compressor,
                               boolean validating, WriterConfig config) throws Exception {
        this.writer = writer;
        this.rowWriter = rowWriter;
        this.schema = schema;
        this.metadata = metadata;
        this.blockSize = blockSize;
        this.compressor = compressor;
        this.validating = validating;
        this.config = config;
        // The row writer needs a column writer before the first row comes in.
        startRowGroup();
    }

    /**
     * Each row group gets fresh page and column buffers, and the row writer is pointed at them.
     */
    private void startRowGroup() throws Exception {
        pages = new ChunkSourceFactory(schema, compressor);
        columns = new ChunkCache(pages, config);
        rowWriter.setWriter(new ColumnWriter(schema, columns, validating));
    }

    /** Writes one row. */
    public void writeBatch(ArrayList<Object> row) throws Exception {
        if (finished) {
            // Rows after finish are refused, because the footer is already written.
            throw new ProcessingException("", "The file is closed; no more rows can be written.");
        }
        rowWriter.writeRow(row);
        ++rowCount;
        if (rowCount >= nextCheck) {
            long size = columns.totalSize();
            // The average row size is at least 1, which keeps blockSize / rowSize from dividing by
            // zero.
            long rowSize = Math.max(1, size / rowCount);
            // Flushes while two more average rows still fit. Example: blockSize 1000000 and 100
            // rows in 10000 bytes (rowSize 100) flush once size passes 999800.
            if (size > blockSize - 2 * rowSize) {
                flushRowGroup();
                startRowGroup();
                // flushRowGroup has just set rowCount to 0, so the next check comes after
                // MIN_ROWS_FOR_CHECK rows.
                nextCheck = Math.min(Math.max(MIN_ROWS_FOR_CHECK, rowCount / 2), MAX_ROWS_FOR_CHECK);
            } else {
                // check again about halfway to the predicted end of the row group
                nextCheck = Math.min(Math.max(MIN_ROWS_FOR_CHECK, (rowCount + blockSize / rowSize) / 2), rowCount + MAX_ROWS_FOR_CHECK);
            }
        }
    }

    private void flushRowGroup() throws Exception {
        // An empty row group is never written, so finish without rows writes only the footer.
        if (rowCount > 0) {
            // The block is opened with its row count, the columns flush into pages, and the pages
            // are then written to the file.
            writer.startBlock(rowCount);
            columns.flush();
            pages.writeTo(writer);
            writer.endBlock();
            rowCount = 0;
        }
    }

    /** Writes the last row group and the footer, and closes the file. */
    public void finish() throws Exception {
        if (finished) {
            return;
        }
        // Set before the flush, so a second call returns at once even when the flush or the footer
        // failed.
        finished = true;
        flushRowGroup();
        writer.end(metadata);
    }
}
