/*
 * Adds no members to SoapHandler, so a SoapSink implements the same callbacks.
 */
package TelveTra;

public interface SoapSink extends SoapHandler {
}
