package TelveTra;

/**
 * The values writer of a column as the page format 2 factory (ParquetTypeReaderFactory) hands it
 * out; every one is a ValuesWriter.
 */
public interface ColumnReader {
}
