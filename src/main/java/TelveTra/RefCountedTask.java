package TelveTra;

/**
 * A shared object generator counted by its users: each acquire adds one, each release takes one
 * and tells how many remain.
 */
abstract class RefCountedTask {
	private int references = 0;

	public synchronized void acquire() {
		references++;
	}

	/** Takes one reference and returns how many remain (never below zero). */
	public synchronized int release() {
		// Releases stop at zero, so an unmatched release returns 0 instead of going negative.
		if (references > 0)
			references--;
		return references;
	}

	public abstract Object invoke(String factoryType, String connectorID, String configLocation, String instanceName);

	public abstract Object invokeAlt(String factoryType, String connectorID, String configLocation, String instanceName);
}
