package TelveTra;

/**
 * The base type of the Parquet sources (ParquetSource2, AbstractSource); it adds no members.
 */
public interface SourceBase {
}
