package TelveTra;

/**
 * A select-list item that no source can run, so it is always computed locally.
 */
public interface UnsupportedItem
{
}
