/*
 * Maps a column's Parquet physical type name to a column reader, each built with the page and
 * buffer sizes of the config passed to setConfig, so setConfig must run before createReader.
 * BOOLEAN gets a bit-packed reader of width 1 that is returned directly. Each other type has its
 * value reader wrapped by ColumnReaders.create together with the descriptor, the config and the
 * dictionary and plain encodings.
 */
package TelveTra;

/**
 * A factory class that builds concrete instances of {@link ColumnReader}
 * that support reading of column values based on Parquet types.
 */
public class ParquetTypeReaderFactory implements ColumnReaderProvider {

  /**
   * Config supplying the page and buffer sizes for each reader; it stays null until setConfig is
   * called.
   */
  private WriterConfig schema;

  @Override
  public void setConfig(WriterConfig schema) {
    this.schema = schema;
  }

  /**
   * Plain encoding, passed to ColumnReaders.create after the dictionary encoding.
   */
  private QueryBackend plainDecoder() {
    return PageEncoding.PLAIN;
  }

  private QueryBackend rleDecoder() {
    return PageEncoding.RLE_DICTIONARY;
  }

  /**
   * Type names are compared case-sensitively, so "int32" matches nothing, and any name not listed
   * throws IllegalArgumentException.
   */
  @Override
  public ColumnReader createReader(ColumnDescriptor2 descriptor) {
    String typeName = descriptor.getTypeName();

    if ("BOOLEAN".equals(typeName)) {
      return booleanReader();
    } else if ("FIXED_LEN_BYTE_ARRAY".equals(typeName)) {
      return fixedLenByteArrayReader(descriptor);
    } else if ("BINARY".equals(typeName)) {
      return binaryReader(descriptor);
    } else if ("INT32".equals(typeName)) {
      return int32Reader(descriptor);
    } else if ("INT64".equals(typeName)) {
      return int64Reader(descriptor);
    } else if ("INT96".equals(typeName)) {
      return int96Reader(descriptor);
    } else if ("DOUBLE".equals(typeName)) {
      return doubleReader(descriptor);
    } else if ("FLOAT".equals(typeName)) {
      return floatReader(descriptor);
    }
    throw new IllegalArgumentException("Unknown type " + typeName);
  }

  private ColumnReader booleanReader() {
    return new BitPackedValueReader(1, schema.getPageSize(), schema.getBufferSize());
  }

  /**
   * FIXED_LEN_BYTE_ARRAY and BINARY are built the same way here, with no fixed length taken from
   * the descriptor.
   */
  private ColumnReader fixedLenByteArrayReader(ColumnDescriptor2 descriptor) {
    BinaryValueReader r = new BinaryValueReader(schema.getPageSize(), schema.getBufferSize());
    return ColumnReaders.create(descriptor, schema, rleDecoder(), plainDecoder(), r);
  }

  private ColumnReader binaryReader(ColumnDescriptor2 descriptor) {
    BinaryValueReader r = new BinaryValueReader(schema.getPageSize(), schema.getBufferSize());
    return ColumnReaders.create(descriptor, schema, rleDecoder(), plainDecoder(), r);
  }

  /**
   * INT32 and INT64 share one value reader type.
   */
  private ColumnReader int32Reader(ColumnDescriptor2 descriptor) {
    DeltaEncoder r = new DeltaEncoder(schema.getPageSize(), schema.getBufferSize());
    return ColumnReaders.create(descriptor, schema, rleDecoder(), plainDecoder(), r);
  }

  private ColumnReader int64Reader(ColumnDescriptor2 descriptor) {
    DeltaEncoder r = new DeltaEncoder(schema.getPageSize(), schema.getBufferSize());
    return ColumnReaders.create(descriptor, schema, rleDecoder(), plainDecoder(), r);
  }

  /**
   * INT96 values use a fixed-length reader of 12 bytes per value.
   */
  private ColumnReader int96Reader(ColumnDescriptor2 descriptor) {
    FixedLengthPlainWriter r = new FixedLengthPlainWriter(12, schema.getPageSize(), schema.getBufferSize());
    return ColumnReaders.create(descriptor, schema, rleDecoder(), plainDecoder(), r);
  }

  /**
   * DOUBLE and FLOAT are built the same way, with one plain value reader type.
   */
  private ColumnReader doubleReader(ColumnDescriptor2 descriptor) {
    PlainValuesWriter r = new PlainValuesWriter(schema.getPageSize(), schema.getBufferSize());
    return ColumnReaders.create(descriptor, schema, rleDecoder(), plainDecoder(), r);
  }

  private ColumnReader floatReader(ColumnDescriptor2 descriptor) {
    PlainValuesWriter r = new PlainValuesWriter(schema.getPageSize(), schema.getBufferSize());
    return ColumnReaders.create(descriptor, schema, rleDecoder(), plainDecoder(), r);
  }
}
