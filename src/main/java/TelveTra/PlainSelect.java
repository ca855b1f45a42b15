package TelveTra;

/**
 * A query body that is never pushed to the source: it runs locally whatever its clauses.
 */
public interface PlainSelect
{
}
