/*
 * Gives ResultSink2's callbacks another type name and adds no methods of its own.
 */
package TelveTra;

public interface ResultEvents extends ResultSink2 {
}
