package TelveTra;

/**
 * Base of the library's components: it keeps the object the component was made for, takes
 * configuration settings as text ({@code Name} to read one, {@code Name=Value} to set one),
 * lets waiting callers run between blocks of work, and tracks disposal.
 */
abstract class ComponentBase implements SinkStreamAdapter {

	/** The final data block sent when an operation of unknown size completes. */
	protected static final byte[] completionData = new byte[0];

	/** The object the component works for (the caller's environment or itself). */
	protected final Object source;

	/** True while the owner sets its starting properties. */
	public boolean initializing = false;

	protected boolean disposed = false;

	protected ComponentBase(Object source) {
		this.source = source;
	}

	/**
	 * Puts the component in its starting state; level 0 is the call made on construction.
	 */
	protected void initialize(int level) {
		// Initializing clears disposal, so a disposed component can be used again.
		disposed = false;
	}

	/**
	 * Reads or sets one configuration setting and returns the value read, or "" after a set.
	 */
	public String query(String setting) {
		// Reads and sets both go through handleProperty; a setting no subclass knows throws.
		return handleProperty(new OptionKey(setting));
	}

	/**
	 * The settings the subclasses don't know end here.
	 */
	protected String handleProperty(OptionKey option) throws ArchiveException {
		throw new ArchiveException(101, "Unknown configuration setting: " + option.getName() + ".");
	}

	/**
	 * Lets other threads run between blocks of work: waits the given milliseconds, or yields
	 * when it is zero.
	 */
	protected void processEvents(int timeout) {
		if (timeout <= 0) {
			// Zero or a negative timeout only yields; it never sleeps.
			Thread.yield();
			return;
		}
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			// The wait ends early, and the interrupt flag is restored so callers further up can
			// still see it.
			Thread.currentThread().interrupt();
		}
	}

	/** Sets the local port through the component's LocalPort setting. */
	public void setLocalPort(int port) {
		// This works only where a subclass handles LocalPort; otherwise the base throws.
		query("LocalPort=" + port);
	}

	protected void notifyProgress(int timeout) {
		processEvents(timeout);
	}

	public void dispose(boolean force) {
		disposed = true;
	}
}
