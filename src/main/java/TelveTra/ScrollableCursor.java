package TelveTra;

/**
 * Marker type adding no members to ResultCursor.
 */
public interface ScrollableCursor extends ResultCursor {
}
