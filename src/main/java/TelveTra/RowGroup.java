/*
 * Holds one row group's metadata (column chunks, total byte size, row count and optional sorting
 * columns) and serializes it as a struct through CompactProtocol. read consumes field headers
 * until the stop marker, keeping fields whose id and type match and skipping the rest, then checks
 * that columns arrived. write emits fields in id order and ends with a stop marker; each list is
 * written only when non-null, and the two longs are always written.
 */
package TelveTra;

public class RowGroup {
  /**
   * Tracks whether totalByteSize (index 0) and numRows (index 1) were assigned. The entries are
   * boxed, so the constructor must set them to false or they would be null.
   */
  private java.lang.Boolean[] issetFlags = new Boolean[2];
  /**
   * The descriptors give write each field's wire name, type code and field id from 1 to 4.
   */
  private static final TMessage rowGroupDesc = new TMessage("RowGroup");
  private static final TField columnsDesc = new TField("columns", (byte)15, (short)1);
  private static final TField totalByteSizeDesc = new TField("total_byte_size", (byte)10, (short)2);
  private static final TField numRowsDesc = new TField("num_rows", (byte)10, (short)3);
  private static final TField sortingColumnsDesc = new TField("sorting_columns", (byte)15, (short)4);
  public java.util.ArrayList<ColumnChunk> columns;
  public long totalByteSize;
  public long numRows;
  public java.util.ArrayList<SortingColumn> sortingColumns;

  public RowGroup() {
    for (int i = 0; i < issetFlags.length; i++) {
      issetFlags[i] = false;
    }

  }

  /**
   * Sets both longs and their flags; sortingColumns stays null, so write omits it.
   */
  public RowGroup(java.util.ArrayList<ColumnChunk> columns, long totalByteSize, long numRows) {
    this();
    this.columns = columns;
    this.totalByteSize = totalByteSize;
    this.setTotalByteSizeIsSet(true);
    this.numRows = numRows;
    this.setNumRowsIsSet(true);
  }

  public long getNumRows() {
    return numRows;
  }

  public long getTotalByteSize() {
    return totalByteSize;
  }

  public java.util.ArrayList<ColumnChunk> getColumns() {
    return columns;
  }

  public void read(java.io.InputStream stream, CompactProtocol protocol) throws Exception {
    // The reset here and the restore after the loop bracket this struct's fields, and the nested
    // ColumnChunk and SortingColumn reads happen inside that bracket.
    protocol.reset();
    for (;;) {
      TField field = protocol.readHeader(stream);
      if (field.type == TStop.STOP) {
        break;
      } else {
        switch (field.id) {
        case 1:
          if (field.type == TStop.LIST) {
            ByteIntPair list = protocol.readColumnType(stream);
            // A negative count rejects the metadata before any element is read; a count of 0 gives
            // an empty list that still counts as present.
            if (list.value < 0) {
              throw new ProcessingException("", "Invalid size for field 'columns' in the metadata");
            }
            // A repeated field 1 replaces the earlier list rather than adding to it.
            columns = new java.util.ArrayList<ColumnChunk>();
            for (int i = 0; i < list.value; i++) {
              ColumnChunk column = new ColumnChunk();
              column.read(stream, protocol);
              columns.add(column);
            }
          } else {
            // A known id with an unexpected type is skipped like an unknown field, so the member
            // keeps its current value.
            FieldSkipper.skipField(protocol, field.type, stream);
          }
          break;

        case 2:
          if (field.type == TStop.I64) {
            totalByteSize = protocol.readLong(stream);
            this.setTotalByteSizeIsSet(true);
          } else {
            FieldSkipper.skipField(protocol, field.type, stream);
          }
          break;

        case 3:
          if (field.type == TStop.I64) {
            numRows = protocol.readLong(stream);
            this.setNumRowsIsSet(true);
          } else {
            FieldSkipper.skipField(protocol, field.type, stream);
          }
          break;

        case 4:
          if (field.type == TStop.LIST) {
            ByteIntPair list = protocol.readColumnType(stream);
            if (list.value < 0) {
              throw new ProcessingException("", "Invalid size for field 'sorting_columns' in the metadata");
            }
            sortingColumns = new java.util.ArrayList<SortingColumn>();
            for (int i = 0; i < list.value; i++) {
              SortingColumn sortingColumn = new SortingColumn();
              sortingColumn.read(stream, protocol);
              sortingColumns.add(sortingColumn);
            }
          } else {
            FieldSkipper.skipField(protocol, field.type, stream);
          }
          break;

        // Unknown field ids are skipped, so extra fields do not stop the read.
        default:
          FieldSkipper.skipField(protocol, field.type, stream);
        }
      }
    }
    protocol.restore();
    // Only columns is required; a missing total_byte_size or num_rows leaves the current value,
    // which is 0 on a new object, and its flag unchanged.
    validate();
  }

  public void validate() throws Exception {
    if (columns == null) {
      throw new ProcessingException("", "Required field 'columns' was not present in the metadata");
    }
  }

  public boolean hasSortingColumns() {
    return sortingColumns != null;
  }

 public void setTotalByteSizeIsSet(boolean value) {
    this.issetFlags[0] = value;
  }

 public void setNumRowsIsSet(boolean value) {
    this.issetFlags[1] = value;
  }

  public void write(CompactProtocol protocol, java.io.OutputStream stream) throws Exception {
    // resetFor starts the struct for rowGroupDesc, and each field is then flushed after it is
    // written.
    protocol.resetFor(rowGroupDesc);
    if (columns != null) {
      protocol.writeFieldHeader(columnsDesc, stream);
      // Element type 12 and the element count form each list header.
      protocol.writeColumnType(new ByteIntPair((byte)12, columns.size()), stream);
      for (int i = 0; i < columns.size(); i++) {
        ColumnChunk column = columns.get(i);
        column.write(protocol, stream);
      }
      // finish closes the list before the next field header is written.
      protocol.finish();
      protocol.flush();
    }
    // Written unconditionally, so sizes that were never set go out as their current values, 0 on a
    // new object.
    protocol.writeFieldHeader(totalByteSizeDesc, stream);
    protocol.writeLong(totalByteSize, stream);
    protocol.flush();
    protocol.writeFieldHeader(numRowsDesc, stream);
    protocol.writeLong(numRows, stream);
    protocol.flush();
    // The header announces sortingColumns.size() elements, and the loop that follows writes each
    // of them.
    if (sortingColumns != null && this.hasSortingColumns()) {
      protocol.writeFieldHeader(sortingColumnsDesc, stream);
      protocol.writeColumnType(new ByteIntPair((byte)12, sortingColumns.size()), stream);
      for (int i = 0; i < sortingColumns.size(); i++) {
        SortingColumn sortingColumn = sortingColumns.get(i);
        sortingColumn.write(protocol, stream);
      }
      protocol.finish();
      protocol.flush();
    }
    // The stop marker ends the struct, which is where read's loop exits, and sync completes the
    // write.
    protocol.writeStop(stream);
    protocol.sync();
  }
}
