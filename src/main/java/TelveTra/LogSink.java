/*
 * A MetadataListener under another name; it adds no methods.
 */
package TelveTra;

public interface LogSink extends MetadataListener {
}
