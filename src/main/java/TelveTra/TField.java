package TelveTra;

/**
 * A Thrift field header: the field's name (used only for writing), its wire type (a TStop code)
 * and its id within the struct.
 */
public class TField {
    public final String name;
    /**
     * One of the TStop codes.
     */
    public final byte type;
    /**
     * Thrift field ids are 16 bits, so a short holds any of them.
     */
    public final short id;

    public TField(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }
}
