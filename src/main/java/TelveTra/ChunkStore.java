package TelveTra;

/**
 * The column writers of the row group being written.
 */
public interface ChunkStore {
    /**
     * The writer of that column within the row group being written.
     */
    ChunkWriter get(ColumnDescriptor2 column);

    /** The bytes the row group's columns hold in memory. */
    long totalSize();

    /** Ends every column's last page and dictionary. */
    void flush() throws Exception;

    void reset();
}
