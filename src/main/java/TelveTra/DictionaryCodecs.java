/*
 * Picks the writer for one column's values. With dictionaries disabled, the caller's plain writer
 * comes straight back. Otherwise a dictionary writer is chosen by the column's physical type name,
 * and that writer is paired with the plain writer in a FallbackValuesWriter.
 */
package TelveTra;

/**
 * Puts a dictionary writer for the column's type in front of its plain writer when dictionaries
 * are enabled; otherwise the plain writer is used alone.
 */
public class DictionaryCodecs {

    public static ValuesWriter create(ColumnDescriptor2 descriptor, WriterConfig config, QueryBackend dictionaryPageEncoding,
                                      QueryBackend dataPageEncoding, ValuesWriter plainWriter) {
        if (!config.isDictionaryEnabled()) {
            // This is the very object the caller passed in, not a copy.
            return plainWriter;
        }
        // The configured dictionary page size goes to whichever dictionary writer is built below.
        int size = config.getDictionaryPageSize();
        DictionaryValuesWriter dictionary;
        String type = descriptor.getTypeName();
        // BINARY and BYTE_ARRAY share the variable-length binary dictionary writer.
        if ("BINARY".equals(type) || "BYTE_ARRAY".equals(type)) {
            dictionary = new DictionaryValuesWriter.BinaryDictionaryValuesWriter(size, dataPageEncoding, dictionaryPageEncoding);
        } else if ("FIXED_LEN_BYTE_ARRAY".equals(type)) {
            dictionary = new DictionaryValuesWriter.FixedLengthDictionaryValuesWriter(size, descriptor.getTypeLength(), dataPageEncoding, dictionaryPageEncoding);
        } else if ("INT96".equals(type)) {
            // INT96 reuses the fixed-length writer with a fixed length of 12, not the descriptor's
            // type length.
            dictionary = new DictionaryValuesWriter.FixedLengthDictionaryValuesWriter(size, 12, dataPageEncoding, dictionaryPageEncoding);
        } else if ("INT32".equals(type)) {
            dictionary = new DictionaryValuesWriter.IntegerDictionaryValuesWriter(size, dataPageEncoding, dictionaryPageEncoding);
        } else if ("INT64".equals(type)) {
            dictionary = new DictionaryValuesWriter.LongDictionaryValuesWriter(size, dataPageEncoding, dictionaryPageEncoding);
        } else if ("DOUBLE".equals(type)) {
            dictionary = new DictionaryValuesWriter.DoubleDictionaryValuesWriter(size, dataPageEncoding, dictionaryPageEncoding);
        } else if ("FLOAT".equals(type)) {
            dictionary = new DictionaryValuesWriter.FloatDictionaryValuesWriter(size, dataPageEncoding, dictionaryPageEncoding);
        } else {
            // Any other type name, BOOLEAN among them, fails here even though dictionaries are
            // enabled.
            throw new IllegalArgumentException("No dictionary encoding for type " + type);
        }
        // The dictionary writer is passed first and the plain writer second.
        return new FallbackValuesWriter(dictionary, plainWriter);
    }
}
