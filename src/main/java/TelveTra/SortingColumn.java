/*
 * Serializes the sort-order record through a compact protocol object that is reset before each
 * struct and restored or synced after it. read loops over field headers until the stop marker and
 * stores a field only when both its id and wire type match; anything else is skipped, so unknown
 * or mistyped fields are consumed without error. write always emits all three fields in id order,
 * then a stop marker.
 */
package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a Thrift struct with three fields: 1 i32 column index, 2 bool descending, 3 bool
 * nulls-first.
 */
public class SortingColumn {
  private static final TMessage STRUCT_DESC = new TMessage("SortingColumn");
  /**
   * Wire type 8 is Thrift's i32 and 2 its bool; the short is the field id.
   */
  private static final TField COLUMN_IDX_FIELD_DESC = new TField("column_idx", (byte) 8, (short) 1);
  private static final TField DESCENDING_FIELD_DESC = new TField("descending", (byte) 2, (short) 2);
  private static final TField NULLS_FIRST_FIELD_DESC = new TField("nulls_first", (byte) 2, (short) 3);
  public int columnIdx;
  public boolean descending;
  public boolean nullsFirst;

  public void read(InputStream inputStream, CompactProtocol compactProtocol) throws Exception {
    compactProtocol.reset();
    while (true) {
      TField fieldHeader = compactProtocol.readHeader(inputStream);
      // Fields absent from the input keep their current values, which are 0 and false on a new
      // object.
      if (fieldHeader.type != TStop.STOP) {
        switch (fieldHeader.id) {
          case 1:
            if (fieldHeader.type != TStop.I32) {
              // A field with a known id but another type is skipped in full, so the stream stays
              // aligned with the next header.
              ProtocolSkipper.skip(compactProtocol, fieldHeader.type, inputStream);
              break;
            } else {
              this.columnIdx = compactProtocol.readInt(inputStream);
              break;
            }
          case 2:
            if (fieldHeader.type != TStop.BOOL) {
              ProtocolSkipper.skip(compactProtocol, fieldHeader.type, inputStream);
              break;
            } else {
              this.descending = compactProtocol.readBoolean(inputStream);
              break;
            }
          case 3:
            if (fieldHeader.type != TStop.BOOL) {
              ProtocolSkipper.skip(compactProtocol, fieldHeader.type, inputStream);
              break;
            } else {
              this.nullsFirst = compactProtocol.readBoolean(inputStream);
              break;
            }
          default:
            ProtocolSkipper.skip(compactProtocol, fieldHeader.type, inputStream);
            break;
        }
      } else {
        // Paired with the reset at the start; the stop marker is the only way out of the loop that
        // returns.
        compactProtocol.restore();
        return;
      }
    }
  }

  public void write(CompactProtocol protocol, OutputStream outputStream) throws Exception {
    protocol.resetFor(STRUCT_DESC);
    protocol.writeFieldHeader(COLUMN_IDX_FIELD_DESC, outputStream);
    protocol.writeInt(columnIdx, outputStream);
    protocol.writeFieldHeader(DESCENDING_FIELD_DESC, outputStream);
    protocol.writeBoolean(descending, outputStream);
    protocol.writeFieldHeader(NULLS_FIRST_FIELD_DESC, outputStream);
    protocol.writeBoolean(nullsFirst, outputStream);
    protocol.writeStop(outputStream);
    // Paired with resetFor at the start of write.
    protocol.sync();
  }
}
