package TelveTra;

/**
 * Two parallel arrays of fixed capacity; size counts the pairs in use and is not bounded here.
 */
public final class IntPairBuffer {
  /** First values */
  public final int[] first;
  /** Second values */
  public final int[] second;
  /** Length of data */
  public int size = 0;

  /**
   * Create an int pair buffer of a given capacity
   * @param capacity  the maximum size of the buffer.
   */
  IntPairBuffer(int capacity) {
    this.first = new int[capacity];
    this.second = new int[capacity];
  }
}
