package TelveTra;

/**
 * A query, as QueryBase marks one.
 */
public interface Query
{
}
