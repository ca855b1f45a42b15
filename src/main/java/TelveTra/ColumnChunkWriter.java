/*
 * Collects one column's values together with their repetition and definition levels. Each write*
 * call adds both levels, then the value, then counts the entry. Once the count reaches the batch
 * size, or the buffered bytes pass the page size, the three buffers are joined into one data page
 * and handed to the ChunkSource. The buffers are then reset. flush writes any open page first and
 * the dictionary page after it.
 */
package TelveTra;

/**
 * Writes one column of a row group: buffers its repetition levels, definition levels and values,
 * and hands them to its ChunkSource as a data page once they reach the page size or the page row
 * limit; flush writes the last page and the dictionary page.
 */
public class ColumnChunkWriter implements ChunkWriter {
    /**
     * The page size is not checked before this many entries, and the count goes back to this value
     * after each page.
     */
    private static final int MIN_VALUES_FOR_SIZE_CHECK = 100;

    private final ColumnDescriptor2 column;
    private final ChunkSource pages;
    private final WriterConfig config;
    private final BitPackedValueReader repetitionLevels;
    private final BitPackedValueReader definitionLevels;
    private final ValuesWriter values;
    private int valueCount;
    /**
     * The entry count at which bufferedSize is next compared with the page size, so that the size
     * is not summed on every write.
     */
    private int nextSizeCheck = MIN_VALUES_FOR_SIZE_CHECK;

    public ColumnChunkWriter(ColumnDescriptor2 column, ChunkSource pages, WriterConfig config) {
        this.column = column;
        this.pages = pages;
        this.config = config;
        this.repetitionLevels = levelWriter(column.getMaxRepetitionLevel());
        this.definitionLevels = levelWriter(column.getMaxDefinitionLevel());
        this.values = config.newValuesWriter(column);
    }

    /** No levels are stored for a maximum level of 0. */
    private BitPackedValueReader levelWriter(int maxLevel) {
        return maxLevel == 0 ? null : new BitPackedValueReader(BytesUtil.bitWidth(maxLevel), config.getInitialCapacity(), config.getPageSize());
    }

    private void writeLevels(int repetitionLevel, int definitionLevel) throws Exception {
        if (repetitionLevels != null) {
            repetitionLevels.writeInt(repetitionLevel);
        }
        if (definitionLevels != null) {
            definitionLevels.writeInt(definitionLevel);
        } else if (definitionLevel != 0) {
            throw new ProcessingException("", "Column " + column + " is required and takes no null values.");
        }
    }

    private long bufferedSize() {
        return (repetitionLevels == null ? 0 : repetitionLevels.getBufferedSize())
                + (definitionLevels == null ? 0 : definitionLevels.getBufferedSize())
                + values.getBufferedSize();
    }

    /** Writes the page when it is full; the size is checked at the predicted middle of a page. */
    private void valueWritten() throws Exception {
        ++valueCount;
        if (valueCount >= config.getBatchSize()) {
            writePage();
            nextSizeCheck = MIN_VALUES_FOR_SIZE_CHECK;
        } else if (valueCount >= nextSizeCheck) {
            long size = bufferedSize();
            if (size > config.getPageSize()) {
                writePage();
                nextSizeCheck = MIN_VALUES_FOR_SIZE_CHECK;
            } else {
                // The size is checked again at the midpoint between now and the count predicted to
                // fill the page. With 100 entries, a page size of 1000 and 400 bytes buffered, 250
                // entries would fill the page, so the next check falls at (100 + 250) / 2 + 1 =
                // 176. Math.max keeps the division off zero.
                nextSizeCheck = (int) ((valueCount + (float) valueCount * config.getPageSize() / Math.max(1, size)) / 2) + 1;
            }
        }
    }

    private void writePage() throws Exception {
        ByteSequence rl = repetitionLevels == null ? ByteSequence.EMPTY : repetitionLevels.toBytes();
        ByteSequence dl = definitionLevels == null ? ByteSequence.EMPTY : definitionLevels.toBytes();
        ByteSequence data = values.toBytes();
        // Both level streams and then the values are joined in that order into one page body; the
        // value count given with it includes nulls.
        pages.writePage(ByteSequence.concat(ByteSequence.concat(rl, dl), data), valueCount,
                PageEncoding.RLE, PageEncoding.RLE, values.getType());
        if (repetitionLevels != null) {
            repetitionLevels.reset();
        }
        if (definitionLevels != null) {
            definitionLevels.reset();
        }
        values.reset();
        // The count is cleared only after the page is written and every buffer is reset, so the
        // next page starts from empty buffers.
        valueCount = 0;
    }

    @Override
    public void writeInt(int value, int repetitionLevel, int definitionLevel) throws Exception {
        writeLevels(repetitionLevel, definitionLevel);
        values.writeInt(value);
        valueWritten();
    }

    @Override
    public void writeLong(long value, int repetitionLevel, int definitionLevel) throws Exception {
        writeLevels(repetitionLevel, definitionLevel);
        values.writeLong(value);
        valueWritten();
    }

    @Override
    public void writeFloat(float value, int repetitionLevel, int definitionLevel) throws Exception {
        writeLevels(repetitionLevel, definitionLevel);
        values.writeFloat(value);
        valueWritten();
    }

    @Override
    public void writeDouble(double value, int repetitionLevel, int definitionLevel) throws Exception {
        writeLevels(repetitionLevel, definitionLevel);
        values.writeDouble(value);
        valueWritten();
    }

    @Override
    public void writeBoolean(boolean value, int repetitionLevel, int definitionLevel) throws Exception {
        writeLevels(repetitionLevel, definitionLevel);
        values.writeBoolean(value);
        valueWritten();
    }

    @Override
    public void writeBinary(ValueBinary value, int repetitionLevel, int definitionLevel) throws Exception {
        writeLevels(repetitionLevel, definitionLevel);
        values.writeBinary(value);
        valueWritten();
    }

    @Override
    public void writeNull(int repetitionLevel, int definitionLevel) throws Exception {
        // No value is written for a null, but it still counts as an entry and can close a page.
        writeLevels(repetitionLevel, definitionLevel);
        valueWritten();
    }

    /** The bytes buffered for the open page plus the pages already handed to the ChunkSource. */
    public long getSize() {
        // The open page is counted by its raw buffered bytes, not by the bytes it will take once
        // it is written.
        return bufferedSize() + pages.getSize();
    }

    /** Writes the open page, then the dictionary page, and starts a new dictionary. */
    public void flush() throws Exception {
        if (valueCount > 0) {
            writePage();
        }
        DictionaryPageHeader dictionary = values.toDictionaryPage();
        if (dictionary != null) {
            pages.writeDictionaryPage(dictionary);
            // The dictionary is cleared only once its page has been written; with no dictionary,
            // the values writer keeps its state.
            values.resetAll();
        }
    }
}
