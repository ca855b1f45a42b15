package TelveTra;

/**
 * A field header under the name PageHeaderV2 and Statistics give their field constants; see
 * TField.
 */
public class FieldHeader extends TField {
    /**
     * Same as TField's constructor; only the class name differs.
     */
    public FieldHeader(String name, byte type, short id) {
        super(name, type, id);
    }
}
