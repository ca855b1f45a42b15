/*
 * Holds a data page header and reads or writes it as a field-tagged struct with ids 1 to 5: the
 * value count, three encodings and optional statistics. Encodings are stored as names and
 * converted to and from integer codes by EncodingCodec. read keeps any field it recognises and
 * skips the rest. write emits the count and each non-null field, then a stop marker.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataPageHeader implements Cloneable {
   /**
    * Each descriptor pairs a wire name and type tag with the field id that read switches on.
    */
   private static final StructDescriptor STRUCT_DESC = new StructDescriptor("DataPageHeader");
   private static final FieldDescriptor NUM_VALUES_FIELD_DESC = new FieldDescriptor("num_values", (byte)8, (short)1);
   private static final FieldDescriptor ENCODING_FIELD_DESC = new FieldDescriptor("encoding", (byte)8, (short)2);
   private static final FieldDescriptor DEFINITION_LEVEL_ENCODING_FIELD_DESC = new FieldDescriptor("definition_level_encoding", (byte)8, (short)3);
   private static final FieldDescriptor REPETITION_LEVEL_ENCODING_FIELD_DESC = new FieldDescriptor("repetition_level_encoding", (byte)8, (short)4);
   private static final FieldDescriptor STATISTICS_FIELD_DESC = new FieldDescriptor("statistics", (byte)12, (short)5);
   /**
    * write always emits numValues; the other fields are emitted only when non-null.
    */
   public int numValues;
   public String encoding;
   public String definitionLevelEncoding;
   public String repetitionLevelEncoding;
   public Statistics statistics;

   public DataPageHeader() {
   }

   public DataPageHeader(int numValues, String encoding, String definitionLevelEncoding, String repetitionLevelEncoding) {
      this();
      this.numValues = numValues;
      this.encoding = encoding;
      this.definitionLevelEncoding = definitionLevelEncoding;
      this.repetitionLevelEncoding = repetitionLevelEncoding;
   }

   /**
    * Resets the decoder, then reads field headers until the stop field, dispatching on id. A known
    * id arriving with an unexpected type is skipped rather than failing. Fields absent from the
    * input keep their current values.
    */
   public void read(InputStream source, CompactProtocol decoder) throws Exception {
      decoder.reset();

      while(true) {
         TField field = decoder.readHeader(source);
         if (field.type == TStop.STOP) {
            decoder.restore();
            return;
         }

         switch (field.id) {
            case 1:
               if (field.type == TStop.I32) {
                  this.numValues = decoder.readInt(source);
               } else {
                  ProtocolUtil.skip(decoder, field.type, source);
               }
               break;
            case 2:
               if (field.type == TStop.I32) {
                  this.encoding = EncodingCodec.toName(decoder.readInt(source));
               } else {
                  ProtocolUtil.skip(decoder, field.type, source);
               }
               break;
            case 3:
               if (field.type == TStop.I32) {
                  this.definitionLevelEncoding = EncodingCodec.toName(decoder.readInt(source));
               } else {
                  ProtocolUtil.skip(decoder, field.type, source);
               }
               break;
            case 4:
               if (field.type == TStop.I32) {
                  this.repetitionLevelEncoding = EncodingCodec.toName(decoder.readInt(source));
               } else {
                  ProtocolUtil.skip(decoder, field.type, source);
               }
               break;
            // Reads the nested struct into a new Statistics object, which replaces any earlier
            // one.
            case 5:
               if (field.type == TStop.STRUCT) {
                  this.statistics = new Statistics();
                  this.statistics.read(source, decoder);
               } else {
                  ProtocolUtil.skip(decoder, field.type, source);
               }
               break;
            // Unrecognised ids are skipped, so input carrying extra fields still reads.
            default:
               ProtocolUtil.skip(decoder, field.type, source);
         }
      }
   }

   public String getEncoding() {
      return this.encoding;
   }

   public String getDefinitionLevelEncoding() {
      return this.definitionLevelEncoding;
   }

   public String getRepetitionLevelEncoding() {
      return this.repetitionLevelEncoding;
   }

   public int getNumValues() {
      return this.numValues;
   }

   /**
    * Writes the fields in id order, each as a header, its value, then a flush. After the last
    * field, writeStop and sync close the struct.
    */
   public void write(CompactProtocol encoder, OutputStream oprot) throws IOException {
      encoder.resetFor(STRUCT_DESC);
      encoder.writeFieldHeader(NUM_VALUES_FIELD_DESC, oprot);
      encoder.writeInt(this.numValues, oprot);
      encoder.flush();
      if (this.encoding != null) {
         encoder.writeFieldHeader(ENCODING_FIELD_DESC, oprot);
         encoder.writeInt(EncodingCodec.toCode(this.encoding), oprot);
         encoder.flush();
      }

      if (this.definitionLevelEncoding != null) {
         encoder.writeFieldHeader(DEFINITION_LEVEL_ENCODING_FIELD_DESC, oprot);
         encoder.writeInt(EncodingCodec.toCode(this.definitionLevelEncoding), oprot);
         encoder.flush();
      }

      if (this.repetitionLevelEncoding != null) {
         encoder.writeFieldHeader(REPETITION_LEVEL_ENCODING_FIELD_DESC, oprot);
         encoder.writeInt(EncodingCodec.toCode(this.repetitionLevelEncoding), oprot);
         encoder.flush();
      }

      if (this.statistics != null) {
         encoder.writeFieldHeader(STATISTICS_FIELD_DESC, oprot);
         this.statistics.write(encoder, oprot);
         encoder.flush();
      }

      encoder.writeStop(oprot);
      encoder.sync();
   }
}
