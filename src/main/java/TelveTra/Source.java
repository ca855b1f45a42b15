package TelveTra;

/**
 * A source of data, named only as the supertype of ReadableSource.
 */
public interface Source {
}
