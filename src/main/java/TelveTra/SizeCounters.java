/*
 * Plain mutable holder for a start offset, an end offset and a page count.
 */
package TelveTra;

class SizeCounters {

  public long startOffset;
  public long endOffset;
  public long pageCount;

}
