package TelveTra;

/**
 * The values writer of a column as the page format 1 factory (ColumnReaderFactory) hands it out;
 * every one is a ValuesWriter.
 */
public interface ColumnValueCodec {
}
