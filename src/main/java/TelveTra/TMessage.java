package TelveTra;

/**
 * Names the struct being written; CompactProtocol.resetFor takes one at the start of each struct.
 */
public class TMessage {
    /**
     * The name is all that is held.
     */
    public final String name;

    public TMessage(String name) {
        this.name = name;
    }
}
