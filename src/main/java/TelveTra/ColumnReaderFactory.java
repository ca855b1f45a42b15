/*
 * Maps a column's physical type name to a value codec built on a plain values writer. BOOLEAN and
 * FIXED_LEN_BYTE_ARRAY get plain codecs directly, while BINARY, BYTE_ARRAY, INT32, INT64, INT96,
 * DOUBLE and FLOAT wrap their writer through DictionaryCodecs. configure must be called before
 * create for every type except BOOLEAN, because the writers take their initial capacity and page
 * size from the stored WriterConfig.
 */
package TelveTra;

public class ColumnReaderFactory implements ColumnValuesFactory
{
  private WriterConfig schema;
  
  @Override
  public void configure(WriterConfig schema)
  {
    this.schema = schema;   
  }
  
  private QueryBackend createDefaultEncoder()
  {
    // Both helpers return PLAIN_DICTIONARY, so DictionaryCodecs receives the same encoding for
    // both the dictionary and the default case.
    return PageEncoding.PLAIN_DICTIONARY;
  }
  
  private QueryBackend createDictionaryEncoder()
  {
    return PageEncoding.PLAIN_DICTIONARY;
  }
  
  @Override
  public ColumnValueCodec create(ColumnDescriptor2 descriptor)
  {
    // Matching is exact and case-sensitive, so any other name, including a lower-case one, throws
    // IllegalArgumentException.
    String type = descriptor.getTypeName();
    if ("BOOLEAN".equals(type)) 
    {
      return createBooleanReader();
    }
    if ("FIXED_LEN_BYTE_ARRAY".equals(type)) 
    {
      return createFixedBinaryReader(descriptor);
    }
    if ("BINARY".equals(type)
        || "BYTE_ARRAY".equals(type)) 
    {
      return createBinaryReader(descriptor);
    } 
    if ("INT32".equals(type)) 
    {
      return createInt32Reader(descriptor);
    }
    if ("INT64".equals(type)) 
    {
      return createInt64Reader(descriptor);
    }
    if ("INT96".equals(type)) 
    {
      return createInt96Reader(descriptor);
    } 
    if ("DOUBLE".equals(type)) 
    {
      return createDoubleReader(descriptor);
    } 
    if ("FLOAT".equals(type)) 
    {
      return createFloatReader(descriptor);
    } 
    else
    {
      throw new IllegalArgumentException("Unknown type "+type);
    }
  }

  private ColumnValueCodec createBooleanReader()
  {
    return new BooleanValueCodec();
  }

  private ColumnValueCodec createFixedBinaryReader(ColumnDescriptor2 meta)
  {
    // The fixed entry width comes from the descriptor's type length.
    return new FixedLengthPlainWriter(meta.getTypeLength(), schema.getInitialCapacity(), schema.getPageSize());
  }

  private ColumnValueCodec createBinaryReader(ColumnDescriptor2 meta)
  {
    PlainValuesWriter valueEncoding = new PlainValuesWriter( schema.getInitialCapacity(), schema.getPageSize());
    return DictionaryCodecs.create(meta, schema, createDictionaryEncoder(), createDefaultEncoder(), valueEncoding);
  }

  private ColumnValueCodec createInt32Reader(ColumnDescriptor2 meta)
  {
    PlainValuesWriter valueEncoding = new PlainValuesWriter(schema.getInitialCapacity(), schema.getPageSize());
    return DictionaryCodecs.create(meta, schema, createDictionaryEncoder(), createDefaultEncoder(), valueEncoding);
  }
  
  private ColumnValueCodec createInt64Reader(ColumnDescriptor2 meta)
  {
    PlainValuesWriter valueEncoding = new PlainValuesWriter(schema.getInitialCapacity(), schema.getPageSize());
    return DictionaryCodecs.create(meta, schema, createDictionaryEncoder(), createDefaultEncoder(), valueEncoding);
  }

  private ColumnValueCodec createInt96Reader(ColumnDescriptor2 meta)
  {
    // INT96 values are written as fixed 12-byte entries instead of through the plain writer used
    // for the other numeric types.
    FixedLengthPlainWriter valueEncoding = new FixedLengthPlainWriter(12, schema.getInitialCapacity(), schema.getPageSize());
    return DictionaryCodecs.create(meta, schema, createDictionaryEncoder(), createDefaultEncoder(), valueEncoding);
  }
  
  private ColumnValueCodec createDoubleReader(ColumnDescriptor2 meta)
  {
    PlainValuesWriter valueEncoding = new PlainValuesWriter(schema.getInitialCapacity(), schema.getPageSize());
    return DictionaryCodecs.create(meta, schema, createDictionaryEncoder(), createDefaultEncoder(), valueEncoding);
  }
  
  private ColumnValueCodec createFloatReader(ColumnDescriptor2 meta)
  {
    PlainValuesWriter valueEncoding = new PlainValuesWriter(schema.getInitialCapacity(), schema.getPageSize());
    return DictionaryCodecs.create(meta, schema, createDictionaryEncoder(), createDefaultEncoder(), valueEncoding);
  }
}
