package TelveTra;

/**
 * DictionaryCodecs as the format 2 factory calls it: data page encoding first, then the
 * dictionary page encoding.
 */
public class ColumnReaders {

    public static ValuesWriter create(ColumnDescriptor2 descriptor, WriterConfig config, QueryBackend dataPageEncoding,
                                      QueryBackend dictionaryPageEncoding, ValuesWriter plainWriter) {
        // DictionaryCodecs takes the dictionary page encoding before the data page encoding, so
        // the two swap places here.
        return DictionaryCodecs.create(descriptor, config, dictionaryPageEncoding, dataPageEncoding, plainWriter);
    }
}
