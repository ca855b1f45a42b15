package TelveTra;

/**
 * A row of a connection's metadata: a column or an index of a table, as ConnectionMetadata lists
 * them.
 */
public class MetadataRow
{
}
