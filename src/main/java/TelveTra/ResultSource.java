package TelveTra;

/**
 * Where the rows of a page buffer come from.
 */
public interface ResultSource
{
}
