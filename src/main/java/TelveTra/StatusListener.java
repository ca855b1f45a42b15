package TelveTra;

/**
 * Receives the blocks a Snappy state decodes or encodes, as DataListener does for Gzip.
 */
interface StatusListener extends DataListener
{
}
