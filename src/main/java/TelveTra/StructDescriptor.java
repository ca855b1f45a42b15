package TelveTra;

/**
 * A struct name under the name ColumnChunk, DataPageHeader, DictionaryPageHeader2 and
 * SchemaElement use; see TMessage.
 */
public class StructDescriptor extends TMessage {
    /**
     * The name is passed through unchanged; this type keeps no state of its own.
     */
    public StructDescriptor(String name) {
        super(name);
    }
}
