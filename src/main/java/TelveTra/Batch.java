package TelveTra;

/**
 * One batch a BatchSource hands out; the sources name it only as a type.
 */
public interface Batch {
}
