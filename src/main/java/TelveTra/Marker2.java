package TelveTra;

/**
 * Marks the items a Scorer can score: the items of a select or value list.
 */
public interface Marker2
{
}
