package TelveTra;

/**
 * A struct name under the name PageHeaderV2 and Statistics use; see TMessage.
 */
public class StructHeader extends TMessage {
    public StructHeader(String name) {
        // Adds nothing to TMessage: the struct name is the only state kept.
        super(name);
    }
}
