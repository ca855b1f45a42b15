/*
 * Marker interface that extends Source and declares no members of its own.
 */
package TelveTra;

public interface ReadableSource extends Source {

}
