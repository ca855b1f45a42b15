package TelveTra;

/**
 * Result-set handle that keeps the index of the selected column.
 */
public class ColumnState extends ResultSetHandle {
  @Override
  public int getKind() {
    return 0;
  }

  private int index;

  /**
   * Only the selected column index is kept; blockIndex and col are ignored.
   */
  @Override
  public void setIndex(int blockIndex, ByteSource col, int selectedColIndex) {
    this.index = selectedColIndex;
  }

  @Override
  public int getIndex() {
    return this.index;
  }
}
