package TelveTra;

/**
 * Receives the blocks a Gzip state encodes, as DataListener does for decoding.
 */
interface ColumnValueSink extends DataListener
{
}
