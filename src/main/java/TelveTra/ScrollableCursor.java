package TelveTra;

/**
 * Marker type adding no members to CursorBase.
 */
public interface ScrollableCursor extends CursorBase {
}
