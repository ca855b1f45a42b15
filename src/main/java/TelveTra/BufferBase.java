package TelveTra;

/** A buffer made by a creator and guarded by a lock, read in units of a set width. */
public class BufferBase {
	protected final Object creator;
	protected final Object lock;
	protected int width = 1;

	public BufferBase(Object creator, Object lock) {
		this.creator = creator;
		this.lock = lock;
	}

	public void setWidth(int width) {
		// Zero or a negative width throws ArchiveException 202 and leaves the old width.
		if (width <= 0)
			throw new ArchiveException(202, "Width must be positive.");
		this.width = width;
	}
}
