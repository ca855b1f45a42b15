package TelveTra;

/**
 * Makes the values writer of each column for the format 2 encodings (delta, RLE dictionary).
 */
public interface ColumnReaderProvider {
    void setConfig(WriterConfig config);

    /**
     * Each column's values writer is made from its descriptor; see ColumnReader.
     */
    ColumnReader createReader(ColumnDescriptor2 descriptor);
}
