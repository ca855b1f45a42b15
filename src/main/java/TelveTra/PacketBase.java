package TelveTra;

/** A packet of a given kind over a buffer, with its flag bits. */
public class PacketBase {
	protected final Object buffer;
	protected final Object context;
	protected final int kind;
	/**
	 * Not final, unlike the other fields: setFlags may change it after construction.
	 */
	protected int flags;

	public PacketBase(Object buffer, Object context, int kind) {
		this.buffer = buffer;
		this.context = context;
		this.kind = kind;
	}

	public void setFlags(int flags) { this.flags = flags; }
}
