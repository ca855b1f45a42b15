/*
 * Holds a version-2 data page header and reads or writes it as a struct through CompactProtocol.
 * read loops over field headers until STOP. It assigns each known id when the wire type matches
 * and skips everything else. write emits fields in id order, leaving out encoding when it is null,
 * is_compressed when it is true and statistics when it is null. hasStatistics reports only what
 * read saw.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PageHeaderV2 implements Cloneable {
  /**
   * The struct descriptor passed to resetFor at the start of write.
   */
  private final static StructHeader PAGE_HEADER_STRUCT = new StructHeader("DataPageHeaderV2");

  /**
   * Each header gives a name, a wire type and a field id. Types 8, 2 and 12 match the I32, BOOL
   * and STRUCT checks in read, and the ids match its case labels.
   */
  private final static FieldHeader NUM_VALUES_FIELD = new FieldHeader("num_values", (byte) 8, (short) 1);
  private final static FieldHeader NUM_NULLS_FIELD = new FieldHeader("num_nulls", (byte) 8, (short) 2);
  private final static FieldHeader NUM_ROWS_FIELD = new FieldHeader("num_rows", (byte) 8, (short) 3);
  private final static FieldHeader ENCODING_FIELD = new FieldHeader("encoding", (byte) 8, (short) 4);
  private final static FieldHeader DEF_LEVELS_LENGTH_FIELD = new FieldHeader("definition_levels_byte_length", (byte) 8, (short) 5);
  private final static FieldHeader REP_LEVELS_LENGTH_FIELD = new FieldHeader("repetition_levels_byte_length", (byte) 8, (short) 6);
  private final static FieldHeader IS_COMPRESSED_FIELD = new FieldHeader("is_compressed", (byte) 2, (short) 7);
  private final static FieldHeader STATISTICS_FIELD = new FieldHeader("statistics", (byte) 12, (short) 8);

  public int numValues;
  public int numNulls;
  public int numRows;
  public String encoding;
  public int definitionLevelsByteLength;
  public int repetitionLevelsByteLength;
  public boolean compressed;
  public PageStatistics statistics;

  /**
   * Only index 5 is read, by hasStatistics; read sets it to true when field 8 is decoded.
   */
  private Boolean nullFlags[] = new Boolean[6];

  /**
   * compressed starts true to match the writer, which omits the field when it is true. All flags
   * start false.
   */
  public PageHeaderV2() {
    for(int i = 0; i < nullFlags.length; i++) {
      nullFlags[i] = false;
    }
    compressed = true;
  }

  /**
   * Statistics stay null and compressed stays true, so write emits neither field unless they are
   * changed.
   */
  public PageHeaderV2(int numValues, int numNulls, int numRows, String encoding,
                      int defLevelsByteLength, int repLevelsByteLength) {
    this();
    this.numValues = numValues;
    this.numNulls = numNulls;
    this.numRows = numRows;
    this.encoding = encoding;
    this.definitionLevelsByteLength = defLevelsByteLength;
    this.repetitionLevelsByteLength = repLevelsByteLength;
  }

  public void read(InputStream in, CompactProtocol protocol) throws Exception {
    TField tfield;
    // reset runs before the loop and restore after it, and statistics.read uses the same protocol
    // in between. An exception skips restore.
    protocol.reset();

    do {
      tfield = protocol.readHeader(in);
      // Only a STOP header ends the loop. A stream that ends without one fails inside readHeader.
      if (tfield.type == TStop.STOP) {
        break;
      }

      switch(tfield.id) {
        case 1: // NUM_VALUES_FIELD_NO
          // On a wire-type mismatch the value is skipped and the field keeps its previous value.
          // For example, field 1 sent as a string leaves numValues as it was.
          if (tfield.type == TStop.I32) {
            this.numValues = protocol.readInt(in);
          } else {
            ProtocolUtil.skip(protocol, tfield.type, in);
          }
          break;
        case 2: // NUM_NULLS
          if (tfield.type == TStop.I32) {
            this.numNulls = protocol.readInt(in);
          } else {
            ProtocolUtil.skip(protocol, tfield.type, in);
          }
          break;
        case 3: // NUM_ROWS
          if (tfield.type == TStop.I32) {
            this.numRows = protocol.readInt(in);
          } else {
            ProtocolUtil.skip(protocol, tfield.type, in);
          }
          break;
        case 4: // ENCODING_FIELD_NO
          if (tfield.type == TStop.I32) {
            // The wire int is mapped to an encoding name by EncodingNames.
            this.encoding = EncodingNames.fromValue(protocol.readInt(in));
          } else {
            ProtocolUtil.skip(protocol, tfield.type, in);
          }
          break;
        case 5: // DEFINITION_LEVELS
          if (tfield.type == TStop.I32) {
            this.definitionLevelsByteLength = protocol.readInt(in);
          } else {
            ProtocolUtil.skip(protocol, tfield.type, in);
          }
          break;
        case 6: // REPETITION_LEVELS
          if (tfield.type == TStop.I32) {
            this.repetitionLevelsByteLength = protocol.readInt(in);
          } else {
            ProtocolUtil.skip(protocol, tfield.type, in);
          }
          break;
        case 7:
          if (tfield.type == TStop.BOOL) {
            // If field 7 never arrives, compressed keeps the true set by the constructor.
            this.compressed = protocol.readBoolean(in);
          } else {
            ProtocolUtil.skip(protocol, tfield.type, in);
          }
          break;
        case 8:
          if (tfield.type == TStop.STRUCT) {
            this.statistics = new PageStatistics();
            this.statistics.read(in, protocol);
            // This is set only after statistics.read returns, so a failure inside it leaves
            // hasStatistics false.
            nullFlags[5] = true;
          } else {
            ProtocolUtil.skip(protocol, tfield.type, in);
          }
          break;
        default:
          // Unknown ids are skipped by wire type, so headers carrying extra fields still parse.
          ProtocolUtil.skip(protocol, tfield.type, in);
      }
    } while (true);

    protocol.restore();
  }

  public int getRepetitionLevelsByteLength() {
    return repetitionLevelsByteLength;
  }

  public int getDefinitionLevelsByteLength() {
    return definitionLevelsByteLength;
  }

  public String getEncoding() {
    return encoding;
  }

  public boolean isCompressed() {
    return compressed;
  }

  public int getNumValues() {
    return numValues;
  }

  public int getNumNulls() {
    return numNulls;
  }

  public int getNumRows() {
    return numRows;
  }

  public boolean hasStatistics() {
    // This reflects only a field 8 decoded by read. A statistics object assigned directly does not
    // make it true.
    return nullFlags[5];
  }

  public void write(CompactProtocol protocol, OutputStream out) throws IOException {
    protocol.resetFor(PAGE_HEADER_STRUCT);
    protocol.writeFieldHeader(NUM_VALUES_FIELD, out);
    protocol.writeInt(numValues, out);
    protocol.flush();

    protocol.writeFieldHeader(NUM_NULLS_FIELD, out);
    protocol.writeInt(numNulls, out);
    protocol.flush();

    protocol.writeFieldHeader(NUM_ROWS_FIELD, out);
    protocol.writeInt(numRows, out);
    protocol.flush();

    // A null encoding is left out entirely. Otherwise the name is mapped back to its int with
    // toValue.
    if (encoding != null) {
      protocol.writeFieldHeader(ENCODING_FIELD, out);
      protocol.writeInt(EncodingNames.toValue(encoding), out);
      protocol.flush();
    }

    protocol.writeFieldHeader(DEF_LEVELS_LENGTH_FIELD, out);
    protocol.writeInt(definitionLevelsByteLength, out);
    protocol.flush();

    protocol.writeFieldHeader(REP_LEVELS_LENGTH_FIELD, out);
    protocol.writeInt(repetitionLevelsByteLength, out);
    protocol.flush();

    // is_compressed is emitted only when false; a reader takes a missing one as true.
    if (!compressed) {
      protocol.writeFieldHeader(IS_COMPRESSED_FIELD, out);
      protocol.writeBoolean(compressed, out);
      protocol.flush();
    }

    if (statistics != null) {
      protocol.writeFieldHeader(STATISTICS_FIELD, out);
      // Statistics are written as a nested struct through the same protocol.
      statistics.write(protocol, out);
      protocol.flush();
    }

    // The STOP marker is what ends read's loop on the other side.
    protocol.writeStop(out);
    protocol.sync();
  }
}
