package TelveTra;

/**
 * Makes the values writer of each column for data pages of format 1.
 */
public interface ColumnValuesFactory {
    void configure(WriterConfig config);

    /**
     * Gives one values writer for each column descriptor.
     */
    ColumnValueCodec create(ColumnDescriptor2 descriptor);
}
