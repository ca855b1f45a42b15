package TelveTra;

/**
 * A field header under the name ColumnChunk, DataPageHeader and DictionaryPageHeader2 give their
 * field constants; see TField.
 */
public class FieldDescriptor extends TField {
    /**
     * Same as TField's constructor; only the class name differs.
     */
    public FieldDescriptor(String name, byte type, short id) {
        super(name, type, id);
    }
}
